/*
 * Keeps an endpoint's configuration, its type settings and its parameters for subclasses that read
 * the settings of one endpoint type. Creation fails only when the endpoint configuration itself is
 * missing.
 */
package com.bradetec.xqimpl.endpoint.container;

import com.bradetec.xq.XQEndpointCreationException;
import com.bradetec.xq.XQParameters;
import com.bradetec.xqimpl.config.XQEndpointConfig;
import com.bradetec.xqimpl.config.XQEndpointTypeConfig;

/**
 * Typed access to the settings of an endpoint; subclasses read those of one endpoint type.
 */
public class EndpointCfg
{
    protected final XQEndpointConfig m_config;
    protected final XQEndpointTypeConfig m_typeConfig;
    protected final XQParameters m_params;

    public EndpointCfg(XQEndpointConfig config, XQEndpointTypeConfig typeConfig) throws XQEndpointCreationException
    {
        if (config == null)
        {
            throw new XQEndpointCreationException("An endpoint needs a configuration");
        }
        m_config = config;
        // Unlike config, typeConfig is not checked and may be null, so subclasses that read it
        // must allow for that.
        m_typeConfig = typeConfig;
        m_params = config.getParameters();
    }

    public String getName()
    {
        return m_config.getName();
    }
}
