package com.bradetec.esb.run.request.impl;

import com.bradetec.esb.run.LocationContext;
import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.event.Event;
import com.bradetec.esb.run.impl.Run;
import com.bradetec.xq.XQMessage;

/**
 * Puts an event for each message of its kind that comes back to the run into the run's queue.
 * It stays with the run, on the client.
 */
public abstract class ReceiveMessageRequest extends EventRequest
{
    private static final long serialVersionUID = 1L;

    protected final transient Run m_run;
    protected final transient LocationContext m_locationContext;

    /**
     * @param locationContext the run's context, whose exporter the events use
     */
    protected ReceiveMessageRequest(Run run, LocationContext locationContext) throws RunException
    {
        super(run.getRunProxy(), locationContext.getLocation());
        m_run = run;
        m_locationContext = locationContext;
    }

    public void onMessage(XQMessage message) throws RunException
    {
        m_run.sendEvent(createEvent(message));
    }

    protected abstract Event createEvent(XQMessage message) throws RunException;

    /**
     * Nothing happens at an instruction point: messages come to the run.
     */
    public void process(LocationContext locationContext)
    {
    }
}
