package com.bradetec.esb.run.request.impl;

import com.bradetec.esb.run.LocationContext;
import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.impl.Run;
import com.bradetec.esb.run.impl.RunStartLocation;

/**
 * Sends the run's test message at the run's start, where the location data is the run.
 */
public class SendRunMessageRequest extends EventRequest implements com.bradetec.esb.run.request.SendRunMessageRequest
{
    private static final long serialVersionUID = 1L;

    public SendRunMessageRequest(Run.RunProxy runProxy)
    {
        super(runProxy, new RunStartLocation());
    }

    public void process(LocationContext locationContext) throws RunException
    {
        ((Run)locationContext.getLocationData()).sendMsg(this);
    }
}
