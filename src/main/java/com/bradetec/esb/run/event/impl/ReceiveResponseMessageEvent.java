/*
 * Event for a received response message; the base Event does the export and location capture, and
 * this class only keeps the message.
 */
package com.bradetec.esb.run.event.impl;

import com.bradetec.esb.run.LocationContext;
import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.request.impl.EventRequest;
import com.bradetec.xq.XQMessage;

public class ReceiveResponseMessageEvent extends Event
        implements com.bradetec.esb.run.event.ReceiveResponseMessageEvent
{
    private static final long serialVersionUID = 3688786981463470645L;
    
    /**
     * Transient, so the message is not serialized with the event and getMessage returns null on a
     * deserialized copy.
     */
    protected final transient XQMessage m_message;

    public ReceiveResponseMessageEvent(LocationContext locationContext, EventRequest request, XQMessage message)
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
