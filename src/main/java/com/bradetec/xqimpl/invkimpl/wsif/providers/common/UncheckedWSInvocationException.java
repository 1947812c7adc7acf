package com.bradetec.xqimpl.invkimpl.wsif.providers.common;

import com.bradetec.xqimpl.invkimpl.WSInvocationException;

import org.w3c.dom.Element;

/**
 * A fault of an invocation that is none of its operation's WSDL faults.
 */
public class UncheckedWSInvocationException extends WSInvocationException
{
    private static final long serialVersionUID = 1L;

    public UncheckedWSInvocationException(String text, Throwable cause)
    {
        super(text, cause);
    }

    public UncheckedWSInvocationException(Element detail, String faultName, Throwable cause)
    {
        super(faultName, detail, cause);
    }
}
