package com.bradetec.xqimpl.service;

import com.bradetec.xq.XQEndpoint;
import com.bradetec.xq.XQEndpointManager;
import com.bradetec.xqimpl.endpoint.container.EndpointManager;

/**
 * The endpoints as a service's context gives them.
 */
public class XQEndpointManagerImpl implements XQEndpointManager
{
    /**
     * @return the transient endpoint of that name, such as a reply-to, or null
     */
    public XQEndpoint getTransientEndpoint(String name)
    {
        return EndpointManager.getInstance().getTransientEndpoint(name);
    }
}
