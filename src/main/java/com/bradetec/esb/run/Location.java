package com.bradetec.esb.run;

import java.io.Serializable;

/**
 * A location defines one or several instruction points where a run may stop.
 * <p>
 * The definition of an instruction point's semantic is left to the run
 * handler.
 * <p>
 * A location is basically a matching criteria for instruction points.
 */
public interface Location extends Serializable, Cloneable
{
    /**
     * Creates a deep clone of this Location.
     *
     * @return  a deep clone of this Location
     */
    public Object clone();

    /**
     * Tells whether one location matches the other.
     *
     * @param location  the other location
     * @return  true if the two locations match, otherwise false
     */
    public boolean same(Location location);

    /**
     * Tells whether this location is an "any" location.
     * <p>
     * An location is "any" if it matches any instruction point.
     *
     * @return  true if this location is "any", otherwise false
     */
    public boolean isAnyLocation();
}
