/*
 * Makes the events for response messages. ReceiveMessageRequest.onMessage calls createEvent for
 * each response and sends the result to the run.
 */
package com.bradetec.esb.run.request.impl;

import com.bradetec.esb.run.LocationContext;
import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.event.Event;
import com.bradetec.esb.run.event.impl.ReceiveResponseMessageEvent;
import com.bradetec.esb.run.impl.Run;
import com.bradetec.xq.XQMessage;

/**
 * Gives a ReceiveResponseMessageEvent for each response that comes back to the run.
 */
public class ReceiveResponseMessageRequest extends ReceiveMessageRequest
{
    private static final long serialVersionUID = 1L;

    public ReceiveResponseMessageRequest(Run run, LocationContext locationContext) throws RunException
    {
        super(run, locationContext);
    }

    /**
     * The event holds the run's context, this request and the response message.
     */
    protected Event createEvent(XQMessage message) throws RunException
    {
        return new ReceiveResponseMessageEvent(m_locationContext, this, message);
    }
}
