package com.bradetec.xqimpl.endpoint.container.jca;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnectionFactory;

/**
 * Gives the connection factories of resource adapters their connections, a new managed
 * connection each time, without pooling or transactions.
 */
public class JCAConnectionManager implements ConnectionManager
{
    private static final long serialVersionUID = 1L;

    public Object allocateConnection(ManagedConnectionFactory factory, ConnectionRequestInfo info) throws ResourceException
    {
        return factory.createManagedConnection(null, info).getConnection(null, info);
    }
}
