package com.bradetec.esb.ws.rm;

/**
 * The WS-RM sequences by the endpoint reference that each answers to.
 */
public interface IWSRMSequenceMap
{
    IWSRMSequence getSequence(IWSEndpointReference sequenceKey);

    void putSequence(IWSEndpointReference sequenceKey, IWSRMSequence sequence);

    /**
     * @return the XML form of the map, which the map's string constructor restores
     */
    String serialize();
}
