package com.bradetec.xq.adapter;

import com.bradetec.xq.XQException;

/**
 * No listener can be given now.
 */
public class XQUnavailableException extends XQException
{
    private static final long serialVersionUID = 1L;

    public XQUnavailableException(String message)
    {
        super(message);
    }
}
