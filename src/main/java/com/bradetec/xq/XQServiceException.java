package com.bradetec.xq;

/**
 * A service failed to initialise or to process an invocation.
 */
public class XQServiceException extends XQException
{
    private static final long serialVersionUID = 1L;

    public XQServiceException(String message)
    {
        super(message);
    }

    public XQServiceException(Throwable cause)
    {
        super(cause);
    }

    public XQServiceException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
