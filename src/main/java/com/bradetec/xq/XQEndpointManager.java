package com.bradetec.xq;

/**
 * Gives the endpoints of a container by name.
 */
public interface XQEndpointManager
{
}
