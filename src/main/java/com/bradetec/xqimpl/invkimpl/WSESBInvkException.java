package com.bradetec.xqimpl.invkimpl;

/**
 * A web service invocation through the bus failed; the cause tells how.
 */
public class WSESBInvkException extends Exception
{
    private static final long serialVersionUID = 1L;

    public WSESBInvkException(Exception cause)
    {
        super(cause.getMessage(), cause);
    }
}
