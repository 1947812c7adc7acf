// Small stand-in for the bus's own sonicfs: URL handler (its file store), written from the calls
// that this code makes. It is registered through META-INF/services in src/main/resources.
package sonicfs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.spi.URLStreamHandlerProvider;

/**
 * Handles sonicfs: URLs: sonicfs:///a/b is the file a/b under the directory that the system
 * property sonicfs.dir names; when it is not set, the class path resource sonicfs/a/b.
 */
public class SonicfsURLStreamHandlerProvider extends URLStreamHandlerProvider {

    /** The system property naming the directory that holds the sonicfs: files. */
    public static final String DIR_PROPERTY = "sonicfs.dir";

    public URLStreamHandler createURLStreamHandler(String protocol) {
        if (!"sonicfs".equals(protocol))
            return null;
        return new URLStreamHandler() {
            protected URLConnection openConnection(URL u) throws IOException {
                String path = u.getPath().startsWith("/") ? u.getPath().substring(1) : u.getPath();
                String dir = System.getProperty(DIR_PROPERTY);
                URL target = dir != null ? new File(dir, path).toURI().toURL()
                                         : SonicfsURLStreamHandlerProvider.class.getClassLoader().getResource("sonicfs/" + path);
                if (target == null)
                    throw new FileNotFoundException(u.toString());
                return target.openConnection();
            }
        };
    }
}
