// Small stand-in for Apache WSIF's org.apache.wsif.WSIFException (no registry serves WSIF),
// written from the calls that this code makes: a failed web service invocation.
package org.apache.wsif;

import java.io.IOException;

public class WSIFException extends IOException
{
    private static final long serialVersionUID = 1L;

    public WSIFException(String message)
    {
        super(message);
    }

    public WSIFException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
