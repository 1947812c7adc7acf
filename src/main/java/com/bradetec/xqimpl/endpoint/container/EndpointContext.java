package com.bradetec.xqimpl.endpoint.container;

/**
 * What an endpoint keeps for one service that it is the entry of.
 */
public interface EndpointContext
{
}
