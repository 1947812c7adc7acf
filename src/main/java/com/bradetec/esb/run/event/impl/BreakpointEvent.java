/*
 * Breakpoint event that, besides the base Event's location, request and remote data, keeps the
 * remote view of the run context taken when it is created.
 */
package com.bradetec.esb.run.event.impl;

import com.bradetec.esb.run.LocationContext;
import com.bradetec.esb.run.RemoteRunContext;
import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.request.impl.EventRequest;

/**
 * A BreakpointEvent is fired when a thread reaches a point on the process
 */
public class BreakpointEvent extends Event implements
        com.bradetec.esb.run.event.BreakpointEvent
{
    private static final long serialVersionUID = 6413140401783115427L;

    protected final RemoteRunContext m_remoteRunContext;

    public BreakpointEvent(LocationContext locationContext, EventRequest eventRequest) throws RunException
    {
        super(locationContext, eventRequest);

        m_remoteRunContext = locationContext.getRunContext()
                .getRemoteRunContext();

        // Turns on the base class ping, so a thread blocked in suspend pings the request's run
        // proxy after each 5000 ms wait with no resume.
        m_pingTestContextOnSuspend = true;
    }

    public RemoteRunContext getRemoteRunContext()
    {
        return m_remoteRunContext;
    }
}
