package com.bradetec.xqimpl.invkimpl.wsif.providers.common;

/**
 * An invocation failure that is to be reported as a SOAP fault.
 */
public class RawSoapWSInvocationException extends Exception
{
    private static final long serialVersionUID = 1L;

    public RawSoapWSInvocationException(GeneralWSInvocationException cause)
    {
        super(cause.getMessage(), cause);
    }
}
