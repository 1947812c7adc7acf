// Small stand-in for the modelobjects.util library, written from its callers in this project.
package modelobjects.util;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * A FilterWriter that turns "\r\n" and a lone "\r" into "\n".
 */
public class NewlineFixerFilterWriter extends FilterWriter {

    public NewlineFixerFilterWriter(Writer out) {
        super(out);
    }

    public void write(int c) throws IOException {
        // The '\n' of a "\r\n" pair may arrive in a later call, so the last '\r' is remembered.
        if (c == '\n' && this.lastWasCR) {
            this.lastWasCR = false;
            return;
        }
        this.lastWasCR = (c == '\r');
        this.out.write(this.lastWasCR ? '\n' : c);
    }

    public void write(char[] buf, int off, int len) throws IOException {
        for (int i = off; i < off + len; i++)
            write(buf[i]);
    }

    public void write(String str, int off, int len) throws IOException {
        for (int i = off; i < off + len; i++)
            write(str.charAt(i));
    }

    private boolean lastWasCR;
}
