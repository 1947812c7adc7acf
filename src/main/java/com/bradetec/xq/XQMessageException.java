/*
 * Exception for failed message, header and part operations, passing a message, a cause or both to
 * XQException.
 */
package com.bradetec.xq;

/**
 * A message, header or part operation failed.
 */
public class XQMessageException extends XQException
{
    private static final long serialVersionUID = 1L;

    public XQMessageException(String message)
    {
        super(message);
    }

    public XQMessageException(Throwable cause)
    {
        super(cause);
    }

    public XQMessageException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
