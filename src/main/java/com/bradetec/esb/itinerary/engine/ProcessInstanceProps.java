package com.bradetec.esb.itinerary.engine;

import java.util.Properties;

/**
 * The properties that travel with a process instance.
 */
public class ProcessInstanceProps
{
    private final Properties m_props = new Properties();

    public Properties getAllProcessProps()
    {
        return m_props;
    }
}
