package com.bradetec.xq;

/**
 * No reply came to a call within its timeout.
 */
public class XQEndpointTimeoutException extends XQEndpointException
{
    private static final long serialVersionUID = 1L;

    public XQEndpointTimeoutException(String message)
    {
        super(message);
    }
}
