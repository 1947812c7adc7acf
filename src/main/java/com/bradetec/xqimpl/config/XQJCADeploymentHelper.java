package com.bradetec.xqimpl.config;

/**
 * The deployment of a resource adapter, as its connection type gives it.
 */
public class XQJCADeploymentHelper
{
    private final XQConnectionTypeConfig m_config;

    XQJCADeploymentHelper(XQConnectionTypeConfig config)
    {
        m_config = config;
    }

    /**
     * @return "JCA 1.0" or "JCA Interim"
     */
    public String getSpecVersion()
    {
        return m_config.getAttribute("specVersion");
    }

    /**
     * @return the path of the deployment descriptor inside the RAR
     */
    public String getDDLocation()
    {
        return m_config.getAttribute("descriptor");
    }

    /**
     * @return the URI of the RAR, such as file:/adapters/files.rar
     */
    public String getRARFileURI()
    {
        return m_config.getAttribute("rar");
    }
}
