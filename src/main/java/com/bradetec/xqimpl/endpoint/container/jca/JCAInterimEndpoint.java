/*
 * Receives messages for a JCA endpoint by registering named listeners with the connection's
 * resource adapter. setMessageListener wraps a listener in a dispatcher factory, merges the
 * message adapter's subscription entries into the given spec, subscribes, and records the factory
 * and spec under the name. stopMessageListener later hands that same factory and spec back to
 * unsubscribe. The two maps are kept in step under the m_factories lock.
 */
package com.bradetec.xqimpl.endpoint.container.jca;

import com.bradetec.xq.XQEndpointCreationException;
import com.bradetec.xq.XQEndpointException;
import com.bradetec.xq.XQLog;
import com.bradetec.xq.XQMessageFactory;
import com.bradetec.xq.adapter.XQResourceAdapter;
import com.bradetec.xqimpl.config.XQEndpointConfig;
import com.bradetec.xqimpl.config.XQEndpointTypeConfig;
import com.bradetec.xqimpl.endpoint.container.DispatcherMessageListenerFactory;
import com.bradetec.xqimpl.service.IXQMessageListener;

import java.util.HashMap;
import java.util.Map;

/**
 * JCA endpoint that receives messages by subscribing message listeners
 * at the connection's XQResourceAdapter.
 */
public class JCAInterimEndpoint extends JCABaseEndpoint
{

    /**
     * Maps each listener name to the dispatcher factory that was passed to subscribe. m_specs
     * holds the matching spec under the same name, and both maps are changed only while holding
     * this map's lock.
     */
    private HashMap m_factories = new HashMap();
    private HashMap m_specs = new HashMap();

    /**
     * Constructor
     * @param config
     * @param typeConfig
     * @param log
     * @param connection
     * @param messageFactory
     * @param connectionManager
     */
    public JCAInterimEndpoint(XQEndpointConfig config, XQEndpointTypeConfig typeConfig, XQLog log, JCAInterimConnection connection, XQMessageFactory messageFactory, JCAConnectionManager connectionManager)
        throws XQEndpointCreationException
    {
        super(config, typeConfig, log, connection, messageFactory, connectionManager);
    }

    /**
     * A JCA endpoint is not a JMS endpoint, so just return false
     */
    public boolean isJMS()
    {
        return false;
    }

    public void stopMessageListener(String name) throws Exception
    {
		synchronized(m_factories) {
            // An unknown or already stopped name falls through without touching the resource
            // adapter.
            if(m_factories.containsKey(name)) {
                DispatcherMessageListenerFactory factory = (DispatcherMessageListenerFactory)m_factories.remove(name);
                Map spec = (Map)m_specs.remove(name);
                ((JCAInterimConnection)m_connection).getResourceAdapter().unsubscribe(factory, spec);
            }
		}
	}

    public void setMessageListener(String name, IXQMessageListener msgListener, Map<String, Object> subscriptionSpec) throws XQEndpointException
    {
        JCAInterimConnection connection = (JCAInterimConnection) m_connection;
        if (!connection.hasResourceAdapter())
        {
            throw new XQEndpointException("XQResourceAdapter must be specified for JCA Endpoints used as entries");
        }

        XQResourceAdapter resourceAdapter = connection.getResourceAdapter();
        DispatcherMessageListenerFactory factory = new DispatcherMessageListenerFactory(msgListener, m_messageAdapter);
        // The caller's map itself is modified: the adapter's entries are added to it, overwriting
        // any keys present in both, and that same map is stored for the later unsubscribe. A null
        // map or any subscribe failure surfaces as an XQEndpointException. Nothing is recorded in
        // that case, because the bookkeeping runs only after subscribe returns.
        try {
        	//Merge message adapter passed sub spec into connection specified spec
            subscriptionSpec.putAll(this.m_messageAdapter.createSubscriptionSpec());

            // Subscribe
            resourceAdapter.subscribe(factory, subscriptionSpec);
            
            // Record Factory
            synchronized (m_factories) {
	            m_factories.put(name, factory);	
	            m_specs.put(name, subscriptionSpec);
			}
        } catch (Exception e) {
            throw new XQEndpointException(e);
        }
    }
    
    public boolean isInListener()
    {
    	return false;
    }

    public void destroy()
    {
        // nothing to release
    }
}
