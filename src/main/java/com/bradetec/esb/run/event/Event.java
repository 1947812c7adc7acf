package com.bradetec.esb.run.event;

import com.bradetec.esb.run.Location;
import com.bradetec.esb.run.RemoteValue;
import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.request.EventRequest;

import java.io.Serializable;

/**
 * A Event represents an instruction point being hit.
 * <p>
 * The definition of an instruction point's semantics is left to the run
 * handler.
 * <p>
 * An event may contains any optional information related to the instruction
 * point hit.
 */
public interface Event extends Serializable
{
    /**
     * Gets the location where this event occured.
     *
     * @return  the location where this event occured
     */
    public Location getLocation();

    /**
     * Gets the request that originated this event.
     *
     * @return  the request that originated this event
     */
    public EventRequest getRequest();

    /**
     * Gets the optional data associated with this event.
     *
     * @return  the optional data associated with this event, may be null
     */
    public RemoteValue getData();

    /**
     * Resumes execution of the Run.
     *
     * @throws  RunException
     */
    public void resume() throws RunException;
}
