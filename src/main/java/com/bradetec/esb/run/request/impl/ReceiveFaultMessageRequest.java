/*
 * Makes the events for fault messages. ReceiveMessageRequest.onMessage calls createEvent for each
 * fault and sends the result to the run.
 */
package com.bradetec.esb.run.request.impl;

import com.bradetec.esb.run.LocationContext;
import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.event.Event;
import com.bradetec.esb.run.event.impl.ReceiveFaultMessageEvent;
import com.bradetec.esb.run.impl.Run;
import com.bradetec.xq.XQMessage;

/**
 * Gives a ReceiveFaultMessageEvent for each fault that comes back to the run.
 */
public class ReceiveFaultMessageRequest extends ReceiveMessageRequest
{
    private static final long serialVersionUID = 1L;

    public ReceiveFaultMessageRequest(Run run, LocationContext locationContext) throws RunException
    {
        super(run, locationContext);
    }

    /**
     * The event holds the run's context, this request and the fault message.
     */
    protected Event createEvent(XQMessage message) throws RunException
    {
        return new ReceiveFaultMessageEvent(m_locationContext, this, message);
    }
}
