/*
 * Base of endpoints carried by a resource adapter connection. The constructor loads the message
 * adapter through the connection's class loader and initializes it with the endpoint's parameters,
 * the log, the connection, the message factory and an address factory named after the endpoint.
 * Calling, sending, creating messages and destroying then all go to that one adapter. The
 * JMS-specific operations are reduced: sendWithQoS ignores session, commit and quality of service,
 * createContext is unsupported, and listening is refused unless a subclass overrides it.
 */
package com.bradetec.xqimpl.endpoint.container.jca;

import com.bradetec.xq.XQEndpointCreationException;
import com.bradetec.xq.XQEndpointException;
import com.bradetec.xq.XQLog;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageFactory;
import com.bradetec.xq.XQParameters;
import com.bradetec.xq.XQQualityofService;
import com.bradetec.xq.adapter.XQMessageAdapter;
import com.bradetec.xqimpl.config.XQEndpointConfig;
import com.bradetec.xqimpl.config.XQEndpointTypeConfig;
import com.bradetec.xqimpl.endpoint.container.Endpoint;
import com.bradetec.xqimpl.endpoint.container.EndpointContext;
import com.bradetec.xqimpl.envelope.EnvelopeFactory;
import com.bradetec.xqimpl.envelope.XQAddressFactoryImpl;
import com.bradetec.xqimpl.service.IXQMessageListener;
import com.bradetec.xqimpl.service.XQDispatcher;

import java.util.HashMap;
import java.util.Map;

/**
 * An endpoint on a JCA connection: its message adapter, the class that the endpoint's parameter
 * messageAdapter names (loaded from the RAR), sends its messages through the resource adapter.
 */
public abstract class JCABaseEndpoint implements Endpoint
{
    protected final XQEndpointConfig m_config;
    protected final XQLog m_log;
    protected final JCAConnection m_connection;
    protected final XQMessageAdapter m_messageAdapter;

    protected JCABaseEndpoint(XQEndpointConfig config, XQEndpointTypeConfig typeConfig, XQLog log, JCAConnection connection,
        XQMessageFactory messageFactory, JCAConnectionManager connectionManager) throws XQEndpointCreationException
    {
        m_config = config;
        m_log = log;
        m_connection = connection;
        // The adapter class name is a required string parameter; without it creation fails before
        // anything is loaded.
        String adapterClass = config.getParameters().getParameter("messageAdapter", 1);
        if (adapterClass == null)
        {
            throw new XQEndpointCreationException("Endpoint " + config.getName() + " names no messageAdapter");
        }
        try
        {
            // Loading through the connection's class loader lets the class come from the resource
            // adapter archive. The class needs an accessible no-argument constructor and must
            // implement XQMessageAdapter; any failure, including a failed cast, is wrapped below.
            m_messageAdapter = (XQMessageAdapter)connection.getClassLoader().loadClass(adapterClass).getDeclaredConstructor().newInstance();
        }
        catch (Exception e)
        {
            throw new XQEndpointCreationException("Cannot create the message adapter " + adapterClass, e);
        }
        m_messageAdapter.init(new XQAdapterContextImpl(config.getParameters(), log, connection, messageFactory,
            new XQAddressFactoryImpl(config.getName(), 0), new EnvelopeFactory()));
    }

    /**
     * @return whether a listener is taking the endpoint's messages
     */
    public abstract boolean isInListener();

    public XQMessage call(XQMessage message, long timeout) throws XQEndpointException
    {
        return m_messageAdapter.call(message, timeout);
    }

    public void send(XQMessage msg) throws XQEndpointException
    {
        m_messageAdapter.send(msg);
    }

    /**
     * The name is ignored; every send goes through the single message adapter.
     */
    public void send(String name, XQMessage msg) throws XQEndpointException
    {
        send(msg);
    }

    /**
     * @return no properties: the message is sent as the resource adapter sends it
     */
    public HashMap<String,String> sendWithQoS(String sessionName, boolean commit, XQQualityofService qos, XQMessage msg) throws XQEndpointException
    {
        // Session name, commit flag and quality of service play no part. The empty map tells
        // callers that no JMS properties are known.
        send(msg);
        return new HashMap<String,String>();
    }

    public EndpointContext createContext(String name, String qos, XQDispatcher dispatcher, String entryEndpointConnection)
    {
        throw new UnsupportedOperationException("JCA endpoints keep no per-service context");
    }

    public XQMessage createMessage() throws XQEndpointException
    {
        return m_messageAdapter.createMessage();
    }

    public void destroy()
    {
        m_messageAdapter.destroy();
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

    /**
     * @throws XQEndpointException always: only an endpoint of a JCA Interim connection takes
     *         messages
     */
    public void setMessageListener(String name, IXQMessageListener msgListener, Map<String,Object> subscriptionSpec) throws Exception
    {
        // Every request to listen fails here, so a service cannot use such an endpoint as its
        // entry unless a subclass overrides this.
        throw new XQEndpointException("Endpoint " + getName() + " of a JCA 1.0 connection cannot be an entry");
    }

    /**
     * Nothing to stop, because setMessageListener here never registers a listener.
     */
    public void stopMessageListener(String name) throws Exception
    {
    }
}
