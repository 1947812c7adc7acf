package com.bradetec.xq.connector.jms;

import com.bradetec.xqimpl.message.XQMessageImpl;

/**
 * A message to be sent to a JMS endpoint.
 */
public class XQJMSMessage extends XQMessageImpl
{
    private static final long serialVersionUID = 1L;
}
