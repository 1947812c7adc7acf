/*
 * Checks at construction that both a connection and its connection type were given, and fails
 * endpoint creation with XQEndpointCreationException if either is null. It then keeps both,
 * together with the connection's parameters, for subclasses to read.
 */
package com.bradetec.xqimpl.endpoint.container;

import com.bradetec.xq.XQEndpointCreationException;
import com.bradetec.xq.XQParameters;
import com.bradetec.xqimpl.config.XQConnectionConfig;
import com.bradetec.xqimpl.config.XQConnectionTypeConfig;

/**
 * The configuration of a connection: its type and its parameters.
 */
public abstract class ConnectionCfg
{
    protected final XQConnectionConfig m_config;
    protected final XQConnectionTypeConfig m_typeConfig;
    protected final XQParameters m_params;

    protected ConnectionCfg(XQConnectionConfig config, XQConnectionTypeConfig typeConfig) throws XQEndpointCreationException
    {
        if (config == null || typeConfig == null)
        {
            throw new XQEndpointCreationException("Bad connection configuration: no connection or connection type");
        }
        m_config = config;
        m_typeConfig = typeConfig;
        // The parameters are fetched once here. Subclasses read m_params rather than asking the
        // configuration again.
        m_params = config.getParameters();
    }
}
