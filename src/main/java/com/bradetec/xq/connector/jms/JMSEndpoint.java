/*
 * Connects the bus to one JMS queue or topic over a given Connection. Outgoing XQ messages are
 * translated by the mapper and sent through a single producer that is created on first send; call
 * also opens a temporary reply queue and blocks on it for the answer. setMessageListener opens one
 * client-acknowledge session per listener name. Each message that arrives is translated, tagged
 * with the endpoint name and handed to the listener with a callback that acknowledges or recovers
 * the session. If a message is left unacknowledged, the session is recovered so that the message
 * comes again. While a message is being delivered, its thread exposes the receiving session and
 * the connection through a thread-local, and destroy closes every listener session and the send
 * session.
 */
package com.bradetec.xq.connector.jms;

import com.bradetec.xq.XQEndpointCreationException;
import com.bradetec.xq.XQEndpointException;
import com.bradetec.xq.XQEndpointTimeoutException;
import com.bradetec.xq.XQLog;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQParameters;
import com.bradetec.xq.XQQualityofService;
import com.bradetec.xq.adapter.XQNotDeliveredException;
import com.bradetec.xqimpl.config.XQEndpointConfig;
import com.bradetec.xqimpl.endpoint.IJMSEntryEndpointState;
import com.bradetec.xqimpl.endpoint.container.Endpoint;
import com.bradetec.xqimpl.endpoint.container.EndpointContext;
import com.bradetec.xqimpl.endpoint.container.QOSCallback;
import com.bradetec.xqimpl.message.XQMessageImpl;
import com.bradetec.xqimpl.service.IXQMessageListener;
import com.bradetec.xqimpl.service.XQDispatcher;
import com.bradetec.xqimpl.service.XQMessageInternal;
import com.bradetec.xqimpl.service.XQServiceConstants;
import com.bradetec.xqimpl.util.log.XQLogImpl;

import java.util.HashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TemporaryQueue;
import javax.jms.Topic;

/**
 * An endpoint on a JMS queue or topic. It sends messages to its destination, and delivers each
 * message that arrives there to its listeners; a message is acknowledged when the listener
 * acknowledges it through its callback, and is redelivered when the listener fails.
 */
public class JMSEndpoint implements Endpoint
{
    /**
     * Uses the same log category as JMSBreakPointHelper.
     */
    private static final XQLog s_log = XQLogImpl.getCategoryLog(512);
    /**
     * Set only while deliver runs on the consumer thread and removed in its finally block, so
     * getJMSEntryEndpointState returns null on any other thread and after delivery.
     */
    private static final ThreadLocal<IJMSEntryEndpointState> s_entryState = new ThreadLocal<IJMSEntryEndpointState>();

    private final XQEndpointConfig m_config;
    private final JMSEndpointCfg m_cfg;
    private final Connection m_connection;
    private final MessageMapper m_mapper = XQJMSMessageMapper.create();
    /**
     * Maps each listener name to its client-acknowledge session; access is guarded by
     * synchronizing on the map itself.
     */
    private final Map<String,Session> m_listeners = new HashMap<String,Session>();
    /**
     * Both fields are null until the first send and again after destroy; send(Message) creates
     * them together.
     */
    private Session m_sendSession;
    private MessageProducer m_producer;

    public JMSEndpoint(XQEndpointConfig config, Connection connection) throws XQEndpointCreationException
    {
        m_config = config;
        m_cfg = new JMSEndpointCfg(config, null);
        m_connection = connection;
        // A destination name or a configured destination object is required; without either,
        // construction fails before any session is opened.
        if (m_cfg.getDestinationName() == null && !m_cfg.hasDestinationObject())
        {
            throw new XQEndpointCreationException("Endpoint " + config.getName() + " has no destination");
        }
    }

    /**
     * @return the entry endpoint state of the message that this thread delivers, or null
     */
    public static IJMSEntryEndpointState getJMSEntryEndpointState()
    {
        return s_entryState.get();
    }

    private Destination getDestination(Session session) throws JMSException
    {
        if (m_cfg.hasDestinationObject())
        {
            return m_cfg.getDestination();
        }
        // A configured destination object wins; otherwise a type of TOPIC, in any letter case,
        // makes a topic, and any other type, null included, makes a queue of the configured name.
        return "TOPIC".equalsIgnoreCase(m_cfg.getType()) ? session.createTopic(m_cfg.getDestinationName()) : session.createQueue(m_cfg.getDestinationName());
    }

    public void send(XQMessage msg) throws XQEndpointException
    {
        sendWithQoS(null, false, XQQualityofService.BEST_EFFORT, msg);
    }

    public void send(String name, XQMessage msg) throws XQEndpointException
    {
        send(msg);
    }

    /**
     * Returns a one-entry map holding the JMSMessageID, read from the JMS message after the send,
     * once the provider has assigned it. Any mapping or JMS failure is wrapped in
     * XQEndpointException with the endpoint name.
     */
    public synchronized HashMap<String,String> sendWithQoS(String sessionName, boolean commit, XQQualityofService qos, XQMessage msg) throws XQEndpointException
    {
        try
        {
            Message jms = (Message)m_mapper.translateInput(msg, this);
            send(jms);
            HashMap<String,String> sent = new HashMap<String,String>();
            sent.put("JMSMessageID", jms.getJMSMessageID());
            return sent;
        }
        catch (Exception e)
        {
            throw new XQEndpointException("Cannot send to endpoint " + getName(), e);
        }
    }

    private synchronized void send(Message jms) throws JMSException
    {
        // The session and producer are created once, so the delivery mode, priority and time to
        // live are read from the configuration only on this first send.
        if (m_producer == null)
        {
            m_sendSession = m_connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            m_producer = m_sendSession.createProducer(getDestination(m_sendSession));
            int priority = m_cfg.getPriority();
            // A configured delivery mode of 1 sends non-persistent; any other value sends
            // persistent.
            m_producer.setDeliveryMode(m_cfg.getDeliveryMode() == 1 ? DeliveryMode.NON_PERSISTENT : DeliveryMode.PERSISTENT);
            // A negative priority means unset and becomes the JMS default, so -1 gives 4, while 7
            // is kept as 7.
            m_producer.setPriority(priority < 0 ? Message.DEFAULT_PRIORITY : priority);
            m_producer.setTimeToLive(m_cfg.getTimeToLive());
        }
        m_producer.send(jms);
    }

    public XQMessage call(XQMessage message, long timeout) throws XQEndpointException, XQEndpointTimeoutException
    {
        Session session = null;
        try
        {
            // Each call opens its own session and temporary queue, so concurrent calls never
            // receive each other's replies; the request itself still goes out through the shared
            // producer.
            session = m_connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            TemporaryQueue replyTo = session.createTemporaryQueue();
            Message jms = (Message)m_mapper.translateInput(message, this);
            jms.setJMSReplyTo(replyTo);
            send(jms);
            // receive returns null when the timeout runs out; by JMS rules a timeout of 0 waits
            // without limit.
            Message reply = session.createConsumer(replyTo).receive(timeout);
            if (reply == null)
            {
                throw new XQEndpointTimeoutException("No reply from endpoint " + getName() + " within " + timeout + " ms");
            }
            return m_mapper.translateOutput(reply, this);
        }
        catch (XQEndpointException e)
        {
            // XQEndpointException and its subclasses pass through unwrapped.
            throw e;
        }
        catch (Exception e)
        {
            throw new XQEndpointException("Call to endpoint " + getName() + " failed", e);
        }
        finally
        {
            // Runs on success, timeout and failure alike; closing the session also closes the
            // consumer opened on it.
            close(session);
        }
    }

    public void setMessageListener(final String name, final IXQMessageListener msgListener, Map<String,Object> subscriptionSpec) throws Exception
    {
        // A new session per listener, so a client acknowledge, which covers every message consumed
        // so far on a session, affects only this listener's messages.
        final Session session = m_connection.createSession(false, Session.CLIENT_ACKNOWLEDGE);
        Destination destination = getDestination(session);
        MessageConsumer consumer;
        // A durable subscription is made only when the destination is a topic and durable is
        // configured; a queue gets a plain consumer even with durable set. A null selector
        // receives every message.
        if (destination instanceof Topic && m_cfg.isDurable())
        {
            consumer = session.createDurableSubscriber((Topic)destination, m_cfg.getDurableSubscriberName(), m_cfg.getMessageSelector(), false);
        }
        else
        {
            consumer = session.createConsumer(destination, m_cfg.getMessageSelector());
        }
        // From here the provider's thread calls deliver for each message of this consumer.
        consumer.setMessageListener(jms -> deliver(session, jms, msgListener));
        synchronized (m_listeners)
        {
            // A name that is already present is overwritten, so only the newest session stays
            // reachable through the map.
            m_listeners.put(name, session);
        }
    }

    private void deliver(final Session session, final Message jms, IXQMessageListener listener)
    {
        // A one-element array lets the anonymous callback set the flag that deliver reads after
        // the listener returns.
        final boolean[] acknowledged = new boolean[1];
        // Published before translation, so that code the listener runs on this thread can reach
        // the receiving session and the connection through getJMSEntryEndpointState.
        s_entryState.set(() -> new IJMSEntryEndpointState.EntrySession()
        {
            public Session getRestrictedJMSSession()
            {
                return session;
            }

            public javax.jms.Connection getRestrictedJMSConnection()
            {
                return m_connection;
            }
        });
        try
        {
            XQMessageInternal msg = (XQMessageInternal)m_mapper.translateOutput(jms, this);
            msg.addSidebandProperty(XQServiceConstants.ORIGINAL_ENTRY_ENDPOINT, getName());
            // The listener runs on this thread, and the message counts as acknowledged only if the
            // callback's acknowledge succeeds before onMessage returns.
            listener.onMessage(msg, new QOSCallback()
            {
                public boolean acknowledge()
                {
                    try
                    {
                        jms.acknowledge();
                        // The flag is set only after acknowledge succeeds; a JMSException leaves
                        // it false, and the message is then recovered below.
                        acknowledged[0] = true;
                    }
                    catch (JMSException e)
                    {
                        s_log.logError(e);
                    }
                    return acknowledged[0];
                }

                public boolean commit()
                {
                    // The session is not transacted, so commit just acknowledges and rollback just
                    // recovers.
                    return acknowledge();
                }

                public boolean rollback()
                {
                    return recover();
                }

                public boolean recover()
                {
                    try
                    {
                        session.recover();
                        return true;
                    }
                    catch (JMSException e)
                    {
                        s_log.logError(e);
                        return false;
                    }
                }
            });
        }
        catch (MappingException | XQNotDeliveredException e)
        {
            // Mapping and delivery failures are logged and not rethrown, and the message is then
            // recovered as unacknowledged; any other exception leaves the method after the finally
            // block without recovery.
            s_log.logError("Message on endpoint " + getName() + " was not delivered: " + e.getMessage());
            s_log.logDebug(e);
        }
        finally
        {
            // Removed before recovery so the state never outlives this delivery.
            s_entryState.remove();
        }
        if (!acknowledged[0])
        {
            try
            {
                // recover restarts delivery of the session's unacknowledged messages from the
                // oldest, so this message arrives again.
                session.recover();
            }
            catch (JMSException e)
            {
                s_log.logError(e);
            }
        }
    }

    public void stopMessageListener(String name) throws Exception
    {
        Session session;
        synchronized (m_listeners)
        {
            // An unknown name yields null, which close skips.
            session = m_listeners.remove(name);
        }
        close(session);
    }

    public EndpointContext createContext(String name, String qos, XQDispatcher dispatcher, String entryEndpointConnection)
    {
        throw new UnsupportedOperationException("JMS endpoints keep no per-service context");
    }

    /**
     * Sends a web service request that waits for no reply.
     */
    public void asyncWSInvokeWithQoS(XQQualityofService qos, XQMessage message) throws XQEndpointException
    {
        sendWithQoS(null, false, qos, message);
    }

    /**
     * Sends a web service request and waits up to timeout milliseconds for its reply.
     * @throws XQEndpointTimeoutException when no reply came in time
     */
    public XQMessage syncWSInvokeWithQoS(XQMessage message, long timeout, XQQualityofService qos) throws XQEndpointException
    {
        return call(message, timeout);
    }

    public XQMessage createMessage()
    {
        return new XQMessageImpl();
    }

    public synchronized void destroy()
    {
        // The endpoint monitor is held as well, so no send runs while the producer is cleared; a
        // later send opens a fresh session and producer.
        synchronized (m_listeners)
        {
            for (Session session : m_listeners.values())
            {
                close(session);
            }
            m_listeners.clear();
        }
        close(m_sendSession);
        m_sendSession = null;
        m_producer = null;
    }

    /**
     * Tolerates null, and close failures are logged only at debug level so that cleanup of the
     * other sessions carries on.
     */
    private static void close(Session session)
    {
        try
        {
            if (session != null)
            {
                session.close();
            }
        }
        catch (JMSException e)
        {
            s_log.logDebug(e);
        }
    }

    public XQEndpointConfig getConfig()
    {
        return m_config;
    }

    public String getConnectionName()
    {
        return m_config.getConnectionName();
    }

    public String getName()
    {
        return m_config.getName();
    }

    public XQParameters getParameters()
    {
        return m_config.getParameters();
    }

    public boolean isJMS()
    {
        return true;
    }

    public String toString()
    {
        return "JMSEndpoint[" + getName() + "]";
    }
}
