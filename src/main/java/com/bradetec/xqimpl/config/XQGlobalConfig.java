package com.bradetec.xqimpl.config;

/**
 * The settings of the whole bus, from the attributes of the configuration's root element.
 */
public class XQGlobalConfig
{
    private final String m_globalRME;

    XQGlobalConfig(String globalRME)
    {
        m_globalRME = globalRME;
    }

    /**
     * @return the settings of the loaded configuration, or null when none is loaded
     */
    public static XQGlobalConfig getGlobalConfig()
    {
        XQConfigManager manager = XQConfigManager.getInstance(null);
        return manager == null ? null : manager.getGlobalConfig();
    }

    /**
     * @return the address that rejected messages of every container go to, or null
     */
    public String getGlobalRME()
    {
        return m_globalRME;
    }
}
