/*
 * Wraps a JMS destination so that it can travel inside a serialized proxy and be compared. The
 * name is read once when it is constructed, and equality and hashing use only that name.
 */
package com.bradetec.esb.jeri;

import java.io.Serializable;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.Topic;

/**
 * The JMS destination where a server endpoint takes requests, as a proxy carries it; equal by
 * name.
 */
public class DebugDestination implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final Destination m_destination;
    private final String m_name;

    public DebugDestination(Destination destination) throws JMSException
    {
        m_destination = destination;
        // A destination that is not a Queue is cast to Topic, and looking up the name may throw
        // JMSException out of the constructor.
        m_name = destination instanceof Queue ? ((Queue)destination).getQueueName() : ((Topic)destination).getTopicName();
    }

    public Destination getDestination()
    {
        return m_destination;
    }

    public boolean equals(Object o)
    {
        return o instanceof DebugDestination && m_name.equals(((DebugDestination)o).m_name);
    }

    public int hashCode()
    {
        return m_name.hashCode();
    }
}
