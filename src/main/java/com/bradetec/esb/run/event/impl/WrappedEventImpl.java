/*
 * Event that exports its own synchronizer but reports the wrapped custom event's location and data
 * instead of those from the location context.
 */
package com.bradetec.esb.run.event.impl;

import com.bradetec.esb.run.Location;
import com.bradetec.esb.run.LocationContext;
import com.bradetec.esb.run.RemoteValue;
import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.event.CustomEvent;
import com.bradetec.esb.run.request.impl.EventRequest;

public class WrappedEventImpl extends Event implements CustomEvent
{
    private static final long serialVersionUID = -3277396445494353486L;

    private CustomEvent m_wrappedEvent;

    public WrappedEventImpl(LocationContext locationContext, EventRequest request, CustomEvent event)
            throws RunException
    {
        super(locationContext, request);
        
        m_wrappedEvent = event;

        // Enables pinging the request's run proxy while suspended.
        m_pingTestContextOnSuspend = true;
    }

    /**
     * Delegates, so the m_remoteValue taken from the location context is still the one close
     * releases.
     */
    public RemoteValue getData()
    {
        return m_wrappedEvent.getData();
    }

    public Location getLocation()
    {
        return m_wrappedEvent.getLocation();
    }
}
