package com.bradetec.xq;

/**
 * An endpoint failed to send, receive or create a message.
 */
public class XQEndpointException extends XQException
{
    private static final long serialVersionUID = 1L;

    public XQEndpointException(String message)
    {
        super(message);
    }

    public XQEndpointException(Throwable cause)
    {
        super(cause);
    }

    public XQEndpointException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
