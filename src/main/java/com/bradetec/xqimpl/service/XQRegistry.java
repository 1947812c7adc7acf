package com.bradetec.xqimpl.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The services deployed in this container, by name.
 */
public class XQRegistry
{
    private static final XQRegistry s_instance = new XQRegistry();

    private final Map<String,XQDispatcher> m_services = new ConcurrentHashMap<String,XQDispatcher>();

    public static XQRegistry instance()
    {
        return s_instance;
    }

    /**
     * @return the service's dispatcher, or null when the service is not deployed here
     */
    public XQDispatcher lookupService(String name)
    {
        return m_services.get(name);
    }

    void registerService(String name, XQDispatcher dispatcher)
    {
        m_services.put(name, dispatcher);
    }

    void unregisterService(String name)
    {
        m_services.remove(name);
    }
}
