package com.bradetec.xqimpl.service;

import com.bradetec.xq.XQParameters;
import com.bradetec.xq.XQProcessContext;

import java.util.Properties;

/**
 * A process context made of the parameters of a step. The process and the step are those of the
 * complete step name, SonicXQ.ProcessStep, such as "Outer:call/Inner:upper". Its in-flight
 * properties are kept in those parameters, as the object parameter "InflightProperties", so they
 * go where the parameters go.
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
     * @return the process of the step, or null outside a process
     */
    public String getName()
    {
        String step = getStepName();
        return step == null ? null : step.substring(step.lastIndexOf('/') + 1, step.lastIndexOf(':'));
    }

    /**
     * @return the process at the top of the step's complete name, or null outside a process
     */
    public String getTopProcessName()
    {
        String step = getStepName();
        return step == null ? null : step.substring(0, step.indexOf(':'));
    }

    /**
     * @return the complete step name, or null outside a process
     */
    public String getStepName()
    {
        return m_params.getParameter("SonicXQ.ProcessStep", 1);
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
