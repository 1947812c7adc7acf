/*
 * Event for a received RME message; the base Event does the export and location capture, and this
 * class only keeps the message.
 */
package com.bradetec.esb.run.event.impl;

import com.bradetec.esb.run.LocationContext;
import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.request.impl.EventRequest;
import com.bradetec.xq.XQMessage;

public class ReceiveRMEMessageEvent extends Event
        implements com.bradetec.esb.run.event.ReceiveRMEMessageEvent
{
    private static final long serialVersionUID = 3258413915343040816L;
    
    /**
     * Transient, so the message is not serialized with the event and getMessage returns null on a
     * deserialized copy.
     */
    protected final transient XQMessage m_message;

    public ReceiveRMEMessageEvent(LocationContext locationContext, EventRequest request, XQMessage message)
            throws RunException
    {
        super(locationContext, request);

        m_message = message;
    }

    public XQMessage getMessage()
    {
        return m_message;
    }
}
