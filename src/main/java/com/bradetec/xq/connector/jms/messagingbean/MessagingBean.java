package com.bradetec.xq.connector.jms.messagingbean;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;

/**
 * The sessions of a broker connection that the container's remote debugging uses, in named
 * pools: each pool has one session, with a temporary queue and a consumer on it.
 */
public class MessagingBean
{
    private final Connection m_connection;
    private final Map<String,Session> m_sessions = new HashMap<String,Session>();
    private final Map<String,Destination> m_tempDestinations = new HashMap<String,Destination>();
    private final Map<String,MessageConsumer> m_tempConsumers = new HashMap<String,MessageConsumer>();

    public MessagingBean(Connection connection)
    {
        m_connection = connection;
    }

    /**
     * @return a new session of the connection, for the caller to close
     */
    public Session createSession() throws JMSException
    {
        return m_connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
    }

    /**
     * @param timeout not used: a pool's session is made when none is there
     * @return the name of the pool's session
     */
    public synchronized String getSessionFromPool(String pool, long timeout) throws JMSException
    {
        if (!m_sessions.containsKey(pool))
        {
            m_sessions.put(pool, createSession());
        }
        return pool;
    }

    /**
     * The session stays in its pool, which shares it.
     */
    public void returnSessionToPool(String sessionName)
    {
    }

    /**
     * @return the temporary queue of the session, made on first use
     */
    public synchronized Destination getTempDestFromPool(String pool, String sessionName) throws JMSException
    {
        Destination destination = m_tempDestinations.get(sessionName);
        if (destination == null)
        {
            destination = m_sessions.get(sessionName).createTemporaryQueue();
            m_tempDestinations.put(sessionName, destination);
        }
        return destination;
    }

    /**
     * @return the consumer of the session's temporary queue, made on first use
     */
    public synchronized MessageConsumer getTempConsumerFromPool(String pool, String sessionName) throws JMSException
    {
        MessageConsumer consumer = m_tempConsumers.get(sessionName);
        if (consumer == null)
        {
            consumer = m_sessions.get(sessionName).createConsumer(getTempDestFromPool(pool, sessionName));
            m_tempConsumers.put(sessionName, consumer);
        }
        return consumer;
    }

    /**
     * Sends the message to the destination through the session.
     * @param properties string properties to set on the message, or null
     */
    public void produceMessageWithUnbound(Destination destination, Message message, int deliveryMode, int priority, long timeToLive,
        String sessionName, Properties properties) throws JMSException
    {
        if (properties != null)
        {
            for (String name : properties.stringPropertyNames())
            {
                message.setStringProperty(name, properties.getProperty(name));
            }
        }
        Session session;
        synchronized (this)
        {
            session = m_sessions.get(sessionName);
        }
        synchronized (session)
        {
            MessageProducer producer = session.createProducer(null);
            try
            {
                producer.send(destination, message, deliveryMode, priority, timeToLive);
            }
            finally
            {
                producer.close();
            }
        }
    }
}
