/*
 * Serializable payload of a location and remote data, sent through RunContext.sendEvent.
 */
package com.bradetec.esb.run.event;

import com.bradetec.esb.run.Location;
import com.bradetec.esb.run.RemoteValue;

import java.io.Serializable;

public interface CustomEvent extends Serializable
{
    public Location getLocation();

    public RemoteValue getData();
}
