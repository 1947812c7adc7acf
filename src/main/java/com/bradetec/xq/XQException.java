package com.bradetec.xq;

/**
 * Base of the checked exceptions of the XQ API.
 */
public class XQException extends Exception
{
    private static final long serialVersionUID = 1L;

    public XQException(String message)
    {
        super(message);
    }

    public XQException(Throwable cause)
    {
        super(cause);
    }

    public XQException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
