package com.bradetec.xqimpl.endpoint;

import javax.jms.Connection;
import javax.jms.Session;

/**
 * The state of a JMS entry endpoint while it delivers a message to a service.
 */
public interface IJMSEntryEndpointState
{
    EntrySession getSession();

    /**
     * The JMS session a message was received on, as a service may use it.
     */
    interface EntrySession
    {
        Session getRestrictedJMSSession();

        Connection getRestrictedJMSConnection();
    }
}
