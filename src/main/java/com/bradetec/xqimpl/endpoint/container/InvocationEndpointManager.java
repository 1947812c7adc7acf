package com.bradetec.xqimpl.endpoint.container;

import com.bradetec.xq.XQEndpoint;
import com.bradetec.xq.XQEndpointCreationException;
import com.bradetec.xq.connector.jms.JMSEndpoint;
import com.bradetec.xqimpl.config.XQEndpointConfig;

import java.util.Hashtable;

import progress.message.jclient.Topic;

/**
 * Endpoint registry that looks up locally registered endpoints before
 * falling back to the EndpointManager.
 */
public class InvocationEndpointManager implements IEndpointRegistry {

	/**
	 * Locally registered endpoints, keyed by alias; they take precedence over the EndpointManager
	 * lookup.
	 */
	private Hashtable m_endpointRegistry;
	
	public InvocationEndpointManager() {
		m_endpointRegistry = new Hashtable();
	}

	public XQEndpoint getEndpoint(String alias)
			throws XQEndpointCreationException {
		// Hashtable rejects null keys, so a null alias throws NullPointerException here.
		XQEndpoint result = (XQEndpoint)m_endpointRegistry.get(alias);
		if( result != null ) {
			return result;
		}
		else {
			try {
				return EndpointManager.getInstance().getEndpoint(alias);
			}
			catch( XQEndpointCreationException t ) {
				// check if its a rme or exit endpoint and rethrow if not
				result = getTemporaryFaultRMEOrExitEndpoint(alias);
				if( result != null ) {
					return result;
				}
				else {
					throw t;
				}
			}
		}
	}
	
	private XQEndpoint getTemporaryFaultRMEOrExitEndpoint(String alias) {
		//The first endpoint using ClientTmp or AsynchTmp is the first one getting the alias
		// We need to verify if it is a fault rme or exit because at that time the ESB.source.endpoint
		// is already registered because it is registered as invocation endpoint
		//Else we need another endpoint in order to createUnregisteredEndpoint
		if(alias.indexOf("ClientTmp") == -1
				&& alias.indexOf("AsynchTmp") == -1) {
			return null;
		}
		
		try {
			// This alias holds neither marker, so the recursive lookup cannot come back into this
			// method.
			XQEndpoint source = getEndpoint("ESB.source.endpoint");
			
			if( source == null ) {
				return null;
			}
			
			// Any failure here, including a source that is not a JMSEndpoint, gives null, so the
			// caller rethrows the original exception.
			XQEndpointConfig sourceEndpointConfig = ((JMSEndpoint)source).getConfig();
			
			XQEndpointConfig endpointConfig = EndpointManager.getInstance().createEndpointConfig(
				sourceEndpointConfig, new Topic(alias), false);
			
			return EndpointManager.getInstance().createUnregisteredEndpoint(endpointConfig, true, null, null);
		}
		catch( Exception e ) {
			//Interesting case because we may be receiving a Messaging Exception but our
			//response can finish.
			return null;
		}
	}


	public void unregisterEndpoint( String name )
	{
		m_endpointRegistry.remove(name);
	}
	
	public void registerEndpoint( String name, Endpoint endpoint )
	{
		// Replaces any endpoint already under this name; a null name or endpoint throws
		// NullPointerException.
		m_endpointRegistry.put(name, endpoint);
	}
}
