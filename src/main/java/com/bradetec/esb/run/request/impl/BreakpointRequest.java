package com.bradetec.esb.run.request.impl;

import com.bradetec.esb.run.Location;
import com.bradetec.esb.run.LocationContext;
import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.event.impl.BreakpointEvent;
import com.bradetec.esb.run.impl.Run;
import com.bradetec.esb.run.impl.util.RunUtils;

import java.rmi.RemoteException;

/**
 * Stops the run at an instruction point: a breakpoint event goes to the run, and the thread at
 * the instruction point waits until the client resumes the event.
 */
public class BreakpointRequest extends EventRequest
{
    private static final long serialVersionUID = 1L;

    public BreakpointRequest(Run.RunProxy runProxy, Location location)
    {
        super(runProxy, location);
    }

    public void process(LocationContext locationContext) throws RunException
    {
        BreakpointEvent event = createEvent(locationContext);
        try
        {
            m_runProxy.send(event);
        }
        catch (RemoteException e)
        {
            event.close();
            throw RunUtils.createRunException(e);
        }
        event.suspend();
    }

    protected BreakpointEvent createEvent(LocationContext locationContext) throws RunException
    {
        return new BreakpointEvent(locationContext, this);
    }
}
