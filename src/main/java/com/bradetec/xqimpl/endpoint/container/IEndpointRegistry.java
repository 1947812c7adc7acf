/*
 * Looks up an endpoint by name, failing with XQEndpointCreationException when it cannot be had.
 */
package com.bradetec.xqimpl.endpoint.container;

import com.bradetec.xq.XQEndpoint;
import com.bradetec.xq.XQEndpointCreationException;

/**
 * Gives endpoints by name.
 */
public interface IEndpointRegistry
{
    XQEndpoint getEndpoint(String alias) throws XQEndpointCreationException;
}
