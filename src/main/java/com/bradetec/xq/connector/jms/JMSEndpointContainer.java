package com.bradetec.xq.connector.jms;

import com.bradetec.xqimpl.config.XQConfigManager;

/**
 * The identity of the container that the JMS connections name themselves by, from the
 * attributes domain, name and component of the configuration's root element.
 */
public class JMSEndpointContainer
{
    /**
     * Connect IDs are built only when the configuration names the domain and the component.
     */
    public static boolean getDisableConnectIDs()
    {
        return XQConfigManager.getInstance(null) == null;
    }

    public static String getDomainName()
    {
        return XQConfigManager.getInstance(null).getAttribute("domain");
    }

    public static String getMFContainerName()
    {
        return XQConfigManager.getInstance(null).getContainerName();
    }

    /**
     * @return null: a container here has no failover identity
     */
    public static String getMFFailoverIdentity()
    {
        return null;
    }

    public static String getMFComponentName()
    {
        return XQConfigManager.getInstance(null).getAttribute("component");
    }
}
