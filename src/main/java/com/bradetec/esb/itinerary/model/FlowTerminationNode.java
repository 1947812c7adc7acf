package com.bradetec.esb.itinerary.model;

/**
 * Marker interface to depict nodes that when reached will cause a token termination.
 *
 */
public interface FlowTerminationNode
{

}
