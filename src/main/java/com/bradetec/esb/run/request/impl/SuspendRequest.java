/*
 * Reuses BreakpointRequest.process unchanged, which sends the event to the run and then suspends
 * the thread; only the kind of event differs.
 */
package com.bradetec.esb.run.request.impl;

import com.bradetec.esb.run.Location;
import com.bradetec.esb.run.LocationContext;
import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.event.impl.BreakpointEvent;
import com.bradetec.esb.run.event.impl.SuspendEvent;
import com.bradetec.esb.run.impl.Run;

/**
 * Stops a suspended run at the next instruction point, with a suspend event.
 */
public class SuspendRequest extends BreakpointRequest
{
    private static final long serialVersionUID = 1L;

    public SuspendRequest(Run.RunProxy runProxy, Location location)
    {
        super(runProxy, location);
    }

    /**
     * SuspendEvent is returned as a BreakpointEvent, so the inherited process can send it, close
     * it on failure and suspend it.
     */
    protected BreakpointEvent createEvent(LocationContext locationContext) throws RunException
    {
        return new SuspendEvent(locationContext, this);
    }
}
