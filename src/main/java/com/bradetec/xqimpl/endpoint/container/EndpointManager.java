/*
 * A single process-wide registry that creates endpoints from the configuration on first lookup and
 * caches them by name. Permanent endpoints stay until destroy. Transient ones are wrapped in
 * EndpointRefCount and handed out as counted references, and are destroyed when the last reference
 * is released. An endpoint whose connection names a connection type is built on a cached resource
 * adapter connection; any other becomes a JMSEndpoint on a cached, started broker connection.
 * Every map is guarded by the manager's monitor, which EndpointRefCount also takes.
 */
package com.bradetec.xqimpl.endpoint.container;

import com.bradetec.xq.XQEndpoint;
import com.bradetec.xq.XQEndpointCreationException;
import com.bradetec.xq.connector.jms.JMSEndpoint;
import com.bradetec.xq.connector.jms.messagingbean.MessagingBean;
import com.bradetec.xq.connector.jms.spi.SonicConnectionFactory;
import com.bradetec.xqimpl.config.XQConfigManager;
import com.bradetec.xqimpl.config.XQConfiguration;
import com.bradetec.xqimpl.config.XQConnectionConfig;
import com.bradetec.xqimpl.config.XQEndpointConfig;
import com.bradetec.xqimpl.endpoint.container.jca.JCAConnection;
import com.bradetec.xqimpl.endpoint.container.jca.JCAConnectionFactory;
import com.bradetec.xqimpl.endpoint.container.jca.JCAConnectionManager;
import com.bradetec.xqimpl.message.XQMessageFactoryImpl;
import com.bradetec.xqimpl.util.log.XQLogImpl;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.Topic;

/**
 * The container's endpoints, created on first use from the configuration, and the broker
 * connections they share, one per connection of the configuration.
 */
public class EndpointManager implements IEndpointRegistry
{
    private static final EndpointManager s_instance = new EndpointManager();

    /**
     * Insertion-ordered, so destroy tears permanent endpoints down in the order they were created.
     */
    private final Map<String,Endpoint> m_endpoints = new LinkedHashMap<String,Endpoint>();
    private final Map<String,EndpointRefCount> m_transient = new HashMap<String,EndpointRefCount>();
    /**
     * Broker connections keyed by connection name; each is shared by every JMS endpoint and
     * messaging bean on that connection.
     */
    private final Map<String,Connection> m_connections = new HashMap<String,Connection>();
    private final Map<String,MessagingBean> m_beans = new HashMap<String,MessagingBean>();
    private final Map<String,JCAConnection> m_jcaConnections = new HashMap<String,JCAConnection>();

    public static EndpointManager getInstance()
    {
        return s_instance;
    }

    /**
     * @return the endpoint; a transient one is handed out as a counted reference
     * @throws XQEndpointCreationException when the configuration has no such endpoint or it
     *         cannot be created
     */
    public synchronized XQEndpoint getEndpoint(String name) throws XQEndpointCreationException
    {
        // Transient endpoints are checked first, so a transient name hides a permanent endpoint of
        // the same name. Each hit raises that endpoint's reference count.
        EndpointRefCount ref = m_transient.get(name);
        if (ref != null)
        {
            return ref.newReference();
        }
        Endpoint endpoint = m_endpoints.get(name);
        if (endpoint == null)
        {
            try
            {
                // A null configuration from the lookup is rejected inside
                // createUnregisteredEndpoint; otherwise the new endpoint is registered as
                // permanent.
                endpoint = createEndpoint(XQConfigManager.getInstance(null).lookupEndpointConfig(name), false, null, null);
            }
            catch (XQEndpointCreationException e)
            {
                // Rethrown unchanged so its own message is kept; any other failure is wrapped with
                // the endpoint's name.
                throw e;
            }
            catch (Exception e)
            {
                throw new XQEndpointCreationException("Cannot create endpoint " + name, e);
            }
        }
        return endpoint;
    }

    /**
     * @return the transient endpoint of that name, or null
     */
    public synchronized XQEndpoint getTransientEndpoint(String name)
    {
        EndpointRefCount ref = m_transient.get(name);
        return ref == null ? null : ref.newReference();
    }

    public synchronized boolean isEndpointDefined(String name)
    {
        // Only registered endpoints count, so an endpoint that the configuration defines but no
        // one has looked up yet gives false.
        return m_endpoints.containsKey(name) || m_transient.containsKey(name);
    }

    /**
     * A copy of the source endpoint's configuration for another destination, named after it.
     */
    public XQEndpointConfig createEndpointConfig(XQEndpointConfig source, Destination destination, boolean isReplyTo) throws JMSException
    {
        XQEndpointConfig config = new XQEndpointConfig(source);
        boolean topic = destination instanceof Topic;
        // Anything that is not a Topic is treated as a Queue. For example, a queue named orders
        // gives an endpoint orders with destination orders and type QUEUE.
        String name = topic ? ((Topic)destination).getTopicName() : ((Queue)destination).getQueueName();
        config.setName(name);
        config.getParameters().setParameter("destination", 1, name);
        config.getParameters().setParameter("type", 1, topic ? "TOPIC" : "QUEUE");
        // The destination object itself is stored as a type 3 parameter next to its string form.
        config.getParameters().setParameterObject("destinationObject", 3, destination);
        return config;
    }

    /**
     * Creates the endpoint and registers it; a transient endpoint is destroyed once no counted
     * reference to it is left.
     */
    public synchronized Endpoint createEndpoint(XQEndpointConfig config, boolean isTransient, XQConnectionConfig connection, Hashtable props) throws XQEndpointCreationException
    {
        // Built before registering, so a failed creation leaves both maps untouched; an entry
        // already under that name is replaced.
        Endpoint endpoint = createUnregisteredEndpoint(config, isTransient, connection, props);
        if (isTransient)
        {
            // The count starts at 0 and this method returns the bare endpoint. Counted references
            // come only from getEndpoint or getTransientEndpoint.
            m_transient.put(config.getName(), new EndpointRefCount(endpoint));
        }
        else
        {
            m_endpoints.put(config.getName(), endpoint);
        }
        return endpoint;
    }

    public Endpoint createUnregisteredEndpoint(XQEndpointConfig config, boolean isTransient, XQConnectionConfig connection, Hashtable props) throws XQEndpointCreationException
    {
        if (config == null)
        {
            throw new XQEndpointCreationException("An endpoint needs a configuration");
        }
        try
        {
            if (connection == null)
            {
                connection = getConnectionConfig(config.getConnectionName());
            }
            // A connection type marks a resource adapter connection; without one the endpoint is
            // JMS and its connection is opened from the url attribute.
            if (connection.getConnectionTypeName() != null)
            {
                return getJCAConnection(config, connection).createEndpoint(config, null);
            }
            return new JMSEndpoint(config, getConnection(connection));
        }
        catch (XQEndpointCreationException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new XQEndpointCreationException("Cannot create endpoint " + config.getName(), e);
        }
    }

    /**
     * @param name a connection's name, or null for the first connection of the configuration
     */
    private static XQConnectionConfig getConnectionConfig(String name) throws Exception
    {
        XQConfigManager manager = XQConfigManager.getInstance(null);
        if (name != null)
        {
            return manager.lookupConnectionConfig(name);
        }
        // Returns on the first element, giving the first connection the configuration lists. An
        // empty list falls through to the exception.
        for (XQConfiguration c : manager.getConfigs("connection"))
        {
            return (XQConnectionConfig)c;
        }
        throw new XQEndpointCreationException("The configuration has no connection");
    }

    /**
     * @param connectionName a connection's name, or null for the first connection of the
     *        configuration
     * @return the sessions for remote debugging on the connection, or null when it cannot be
     *         opened
     */
    public synchronized MessagingBean getConnection(String connectionName)
    {
        // Any failure, such as an unknown connection or one that will not open, yields null rather
        // than an exception.
        try
        {
            XQConnectionConfig config = getConnectionConfig(connectionName);
            MessagingBean bean = m_beans.get(config.getName());
            if (bean == null)
            {
                bean = new MessagingBean(getConnection(config));
                m_beans.put(config.getName(), bean);
            }
            return bean;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * @return the connection to the resource adapter of the endpoint's connection, opened on
     *         first use
     */
    private synchronized JCAConnection getJCAConnection(XQEndpointConfig endpoint, XQConnectionConfig config) throws XQEndpointCreationException
    {
        JCAConnection connection = m_jcaConnections.get(config.getName());
        if (connection == null)
        {
            // The resource adapter connection gets its own class loader with no URLs of its own,
            // delegating to this class's loader. It is created for the endpoint that first needs
            // it, and later endpoints on that connection reuse it.
            connection = new JCAConnectionFactory(new URLClassLoader(new URL[0], EndpointManager.class.getClassLoader()), XQLogImpl.getInstance(),
                new XQMessageFactoryImpl()).createConnection(endpoint, new JCAConnectionManager());
            m_jcaConnections.put(config.getName(), connection);
        }
        return connection;
    }

    private synchronized Connection getConnection(XQConnectionConfig config) throws Exception
    {
        Connection connection = m_connections.get(config.getName());
        if (connection == null)
        {
            Map<String,Object> settings = new HashMap<String,Object>();
            settings.put("name", config.getName());
            settings.put("url", config.getURL());
            connection = SonicConnectionFactory.create(settings, null, config.getName(), XQConfigManager.getInstance(null), false).createConnection();
            // Started before it is cached, so every endpoint that later shares it gets a running
            // connection.
            connection.start();
            m_connections.put(config.getName(), connection);
        }
        return connection;
    }

    /**
     * Destroys every endpoint and closes the connections.
     */
    public synchronized void destroy()
    {
        for (Endpoint endpoint : m_endpoints.values())
        {
            // Permanent endpoints go first, then transient ones, whatever references to them are
            // still outstanding.
            endpoint.destroy();
        }
        for (EndpointRefCount ref : m_transient.values())
        {
            ref.m_endpoint.destroy();
        }
        m_endpoints.clear();
        m_transient.clear();
        for (Connection connection : m_connections.values())
        {
            try
            {
                connection.close();
            }
            catch (JMSException e)
            {
                // closing anyway
            }
        }
        m_connections.clear();
        // Because the beans are dropped, a later getConnection builds a new bean on a newly opened
        // connection.
        m_beans.clear();
        m_jcaConnections.clear();
    }

    /**
     * Counts the references handed out to a transient endpoint.
     */
    public class EndpointRefCount
    {
        private final Endpoint m_endpoint;
        private int m_count;

        EndpointRefCount(Endpoint endpoint)
        {
            m_endpoint = endpoint;
        }

        RefCountableEndpoint newReference()
        {
            // Locks the manager rather than this object, so counting and the registry maps change
            // under one lock.
            synchronized (EndpointManager.this)
            {
                m_count++;
                return new RefCountableEndpoint(m_endpoint, this);
            }
        }

        /**
         * A reference is gone; with the last one the endpoint is destroyed.
         */
        void endpointDestroyed()
        {
            synchronized (EndpointManager.this)
            {
                // Destroys only when the count reaches exactly 0 and the entry is still
                // registered. This keeps an endpoint already cleared by the manager's destroy from
                // being destroyed twice. For example, with two references, the first release takes
                // the count from 2 to 1, and the second takes it to 0, removes the entry and
                // destroys the endpoint.
                if (--m_count == 0 && m_transient.remove(m_endpoint.getName()) != null)
                {
                    m_endpoint.destroy();
                }
            }
        }
    }
}
