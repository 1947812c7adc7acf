package com.bradetec.esb.process.model;

/**
 * An edge from one node to the next, taken by the tokens its guard accepts.
 */
public interface ActivityEdge
{
    public ActivityNode getSource();

    public ActivityNode getDestination();

    /**
     * @return the guard, or null when the edge takes every token
     */
    public Guard getGuard();

    public void setGuard(Guard guard);
}
