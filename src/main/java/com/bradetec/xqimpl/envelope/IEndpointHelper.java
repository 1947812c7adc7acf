/*
 * Declares what the envelope code needs from the endpoint layer: access to two endpoint
 * registries, an endpoint's configuration and the address factory. It also covers building a
 * reply-to address for an invocation endpoint and registering an endpoint under a name in a chosen
 * registry.
 */
package com.bradetec.xqimpl.envelope;

import com.bradetec.xq.XQAddressFactory;
import com.bradetec.xq.XQAddressNotFoundException;
import com.bradetec.xq.XQEndpoint;
import com.bradetec.xqimpl.config.XQEndpointConfig;
import com.bradetec.xqimpl.endpoint.container.IEndpointRegistry;

import javax.jms.Destination;

/**
 * Helper giving access to endpoint registries, endpoint configurations and address creation.
 *
 */
public interface IEndpointHelper {

	public IEndpointRegistry getEndpointManagerInstance();
	public IEndpointRegistry getInvocationEndpointRegistry();
	public XQEndpointConfig getConfig(XQEndpoint endpoint);
	public XQAddressFactory getAddressFactory();
	public IXQAddressImpl createReplyToInvocationEndpointAddress(XQEndpointConfig endpointConfig, Destination replyTo, IEndpointRegistry registry) throws XQAddressNotFoundException;
	public void registerEndpoint(IEndpointRegistry registry, String name, XQEndpoint endpoint);
}
