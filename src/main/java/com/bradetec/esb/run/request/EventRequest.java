package com.bradetec.esb.run.request;

import com.bradetec.esb.run.Location;
import com.bradetec.esb.run.LocationContext;
import com.bradetec.esb.run.RunException;

import java.io.Serializable;

/**
 * What a run asks for at the instruction points of a location, such as a breakpoint. It travels
 * to the container, which processes it where it matches.
 */
public interface EventRequest extends Serializable
{
    public Location getLocation();

    /**
     * Acts at an instruction point of the request's location.
     */
    public void process(LocationContext locationContext) throws RunException;
}
