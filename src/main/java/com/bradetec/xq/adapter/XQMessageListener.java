package com.bradetec.xq.adapter;

import javax.resource.spi.ManagedConnection;

/**
 * Takes the messages that a resource adapter delivers.
 */
public interface XQMessageListener
{
    /**
     * @param managedConnection the connection it came through, or null
     * @return null
     * @throws XQNotDeliveredException when the message cannot be delivered
     */
    Object onMessage(Object message, ManagedConnection managedConnection) throws XQNotDeliveredException;
}
