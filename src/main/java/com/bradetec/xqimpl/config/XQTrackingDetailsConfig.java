package com.bradetec.xqimpl.config;

import com.bradetec.xq.XQAddress;

/**
 * How a process is tracked: the level, 1 for process events, 2 also for service events, 3 also
 * with the tracked message's headers and 4 also with its parts; and the endpoint the events go to.
 */
public class XQTrackingDetailsConfig
{
    private final int m_trackingLevel;
    private final XQAddress m_eventEndpoint;

    public XQTrackingDetailsConfig(int trackingLevel, XQAddress eventEndpoint)
    {
        m_trackingLevel = trackingLevel;
        m_eventEndpoint = eventEndpoint;
    }

    public int getTrackingLevel()
    {
        return m_trackingLevel;
    }

    public XQAddress getEventEndpoint()
    {
        return m_eventEndpoint;
    }
}
