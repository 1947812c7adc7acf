package com.bradetec.xqimpl.service;

import com.bradetec.xq.XQParameters;
import com.bradetec.xq.XQProcessContext;

import java.util.Properties;

/**
 * A process context made of the parameters of a step. Its in-flight properties are kept in those
 * parameters, as the object parameter "InflightProperties", so they go where the parameters go.
 */
public class XQProcessContextImpl implements XQProcessContext
{
    private static final String INFLIGHT_PROPERTIES = "InflightProperties";

    private final XQParameters m_params;

    public XQProcessContextImpl(XQParameters params)
    {
        m_params = params;
    }

    /**
     * @return null: parameters alone do not name the process
     */
    public String getName()
    {
        return null;
    }

    /**
     * @return the step's parameters, which expressions read and write as esbp.parameters
     */
    public XQParameters getParameters()
    {
        return m_params;
    }

    /**
     * @return the in-flight properties, which expressions read and write as
     *         esbp.inflightProperties; made empty on first use
     */
    public Properties getInflightProperties()
    {
        Properties properties = (Properties) m_params.getParameterObject(INFLIGHT_PROPERTIES, 3);
        if (properties == null)
        {
            properties = new Properties();
            m_params.setParameterObject(INFLIGHT_PROPERTIES, 3, properties);
        }
        return properties;
    }
}
