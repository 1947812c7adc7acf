/*
 * Breakpoint event raised for a SuspendRequest; it adds nothing to BreakpointEvent, so it also
 * pings the run proxy while suspended.
 */
package com.bradetec.esb.run.event.impl;

import com.bradetec.esb.run.LocationContext;
import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.request.impl.SuspendRequest;

public class SuspendEvent extends BreakpointEvent implements
        com.bradetec.esb.run.event.SuspendEvent
{
    private static final long serialVersionUID = -6923536033237997013L;

    public SuspendEvent(LocationContext locationContext, SuspendRequest request) throws RunException
    {
        super(locationContext, request);
    }
}
