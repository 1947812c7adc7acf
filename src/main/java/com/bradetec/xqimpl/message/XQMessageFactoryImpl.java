/*
 * Gives a new, empty XQMessageImpl on each call, with no headers or parts.
 */
package com.bradetec.xqimpl.message;

import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageFactory;

/**
 * Creates the container's messages.
 */
public class XQMessageFactoryImpl implements XQMessageFactory
{
    public XQMessage createMessage()
    {
        return new XQMessageImpl();
    }
}
