package com.bradetec.xqimpl.config;

import com.bradetec.xq.XQException;

/**
 * The configuration is missing an object or cannot be read.
 */
public class XQConfigurationException extends XQException
{
    private static final long serialVersionUID = 1L;

    public XQConfigurationException(String message)
    {
        super(message);
    }

    public XQConfigurationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
