package com.bradetec.esb.run.request;

import com.bradetec.esb.run.Location;
import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.event.Event;

import java.rmi.RemoteException;
import java.util.List;

/**
 * The event requests of a run.
 */
public interface EventRequestManager
{
    /**
     * @return a new list of the requests whose location matches the instruction point
     */
    public List getEventRequests(Location atLocation) throws RemoteException;

    /**
     * Stops the run at each instruction point of the location.
     */
    public EventRequest createBreakpointRequest(Location location) throws RunException;

    /**
     * Stops the run once, at the next instruction point after the event's: stepping into
     * (any), over (at the same depth or out of it) or out (out of its depth), as
     * com.bradetec.esb.run.impl.Location STEP_INTO, STEP_NEXT or STEP_OUT.
     */
    public EventRequest createStepRequest(Event event, int stepMode) throws RunException;

    public void deleteEventRequest(EventRequest request);
}
