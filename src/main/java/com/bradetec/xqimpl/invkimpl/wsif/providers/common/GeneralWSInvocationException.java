package com.bradetec.xqimpl.invkimpl.wsif.providers.common;

import com.bradetec.xqimpl.invkimpl.WSInvocationException;

import java.util.Arrays;

/**
 * A web service invocation failed.
 */
public class GeneralWSInvocationException extends WSInvocationException
{
    private static final long serialVersionUID = 1L;

    public GeneralWSInvocationException(String message)
    {
        this(message, null, null);
    }

    public GeneralWSInvocationException(String message, Object[] args)
    {
        this(message, args, null);
    }

    /**
     * @param message the text, or the key of the text, of the failure
     * @param args    the values that the text refers to, or null
     */
    public GeneralWSInvocationException(String message, Object[] args, Throwable cause)
    {
        super(args == null ? message : message + " " + Arrays.toString(args), cause);
    }
}
