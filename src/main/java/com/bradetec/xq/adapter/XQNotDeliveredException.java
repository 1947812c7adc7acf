package com.bradetec.xq.adapter;

import com.bradetec.xq.XQException;

/**
 * A message that arrived could not be delivered to its service.
 */
public class XQNotDeliveredException extends XQException
{
    private static final long serialVersionUID = 1L;

    public XQNotDeliveredException(String message)
    {
        super(message);
    }

    public void setLinkedException(Exception e)
    {
        initCause(e);
    }
}
