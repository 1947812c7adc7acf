package com.bradetec.esb.ws.rm;

/**
 * The WS-RM state could not be read.
 */
public class WSRMException extends Exception
{
    private static final long serialVersionUID = 1L;

    public WSRMException(Throwable cause)
    {
        super(cause);
    }
}
