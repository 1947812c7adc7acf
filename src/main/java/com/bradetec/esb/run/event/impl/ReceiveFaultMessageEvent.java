/*
 * Event for a received fault message; the base Event does the export and location capture, and
 * this class only keeps the message.
 */
package com.bradetec.esb.run.event.impl;

import com.bradetec.esb.run.LocationContext;
import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.request.impl.EventRequest;
import com.bradetec.xq.XQMessage;

public class ReceiveFaultMessageEvent extends Event
        implements com.bradetec.esb.run.event.ReceiveFaultMessageEvent
{
    private static final long serialVersionUID = 3256446897647728178L;
    
    /**
     * Transient, so the message is not serialized with the event and getMessage returns null on a
     * deserialized copy.
     */
    protected final transient XQMessage m_message;

    public ReceiveFaultMessageEvent(LocationContext locationContext, EventRequest request, XQMessage message)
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
