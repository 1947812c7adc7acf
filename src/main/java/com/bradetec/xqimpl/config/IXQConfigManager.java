package com.bradetec.xqimpl.config;

/**
 * What the JMS connections ask of the configuration.
 */
public interface IXQConfigManager
{
    /**
     * @return the broker URLs of the named connection
     */
    String getResolvedConnectionURLs(String connectionConfigName) throws XQConfigurationException;

    Object lookupJNDIEntry(String name) throws XQConfigurationException;
}
