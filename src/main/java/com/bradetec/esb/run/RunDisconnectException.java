/*
 * Checked RunException subtype for a disconnected run; each of its three constructors passes its
 * message and cause straight to RunException.
 */
package com.bradetec.esb.run;

public class RunDisconnectException extends RunException
{
    private static final long serialVersionUID = 157006580707396590L;

    public RunDisconnectException(String message)
    {
        super(message);
    }

    public RunDisconnectException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public RunDisconnectException(Throwable cause)
    {
        super(cause);
    }
}
