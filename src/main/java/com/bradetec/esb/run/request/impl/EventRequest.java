/*
 * The shared base of the run's concrete requests. It binds each request to its run's proxy and its
 * location, both final and set once by the protected constructor, and leaves process to
 * subclasses.
 */
package com.bradetec.esb.run.request.impl;

import com.bradetec.esb.run.Location;
import com.bradetec.esb.run.impl.Run;

/**
 * A request of a run at a location, with the run's proxy.
 */
public abstract class EventRequest implements com.bradetec.esb.run.request.EventRequest
{
    private static final long serialVersionUID = 1L;

    /**
     * Subclasses send their events to the run through this proxy; BreakpointRequest's process is
     * one that does.
     */
    protected final Run.RunProxy m_runProxy;
    protected final Location m_location;

    protected EventRequest(Run.RunProxy runProxy, Location location)
    {
        m_runProxy = runProxy;
        m_location = location;
    }

    public Run.RunProxy getRunProxy()
    {
        return m_runProxy;
    }

    public Location getLocation()
    {
        return m_location;
    }

    public String toString()
    {
        // For example, a SendRunMessageRequest prints as "SendRunMessageRequest @
        // [RunStartLocation]".
        return getClass().getSimpleName() + " @ " + m_location;
    }
}
