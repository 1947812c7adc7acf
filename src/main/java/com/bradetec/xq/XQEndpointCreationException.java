/*
 * Extends XQEndpointException, so a handler for endpoint failures also catches this one. Each
 * constructor passes its arguments straight up the chain.
 */
package com.bradetec.xq;

/**
 * An endpoint could not be created from its configuration.
 */
public class XQEndpointCreationException extends XQEndpointException
{
    private static final long serialVersionUID = 1L;

    public XQEndpointCreationException(String message)
    {
        super(message);
    }

    public XQEndpointCreationException(Throwable cause)
    {
        super(cause);
    }

    public XQEndpointCreationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
