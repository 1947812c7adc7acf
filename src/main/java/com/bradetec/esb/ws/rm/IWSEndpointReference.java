package com.bradetec.esb.ws.rm;

/**
 * A WS-Addressing endpoint reference that keys a WS-RM sequence.
 */
public interface IWSEndpointReference
{
    /**
     * @return the address of the reference
     */
    String getAddressURL();

    /**
     * @return the XML form of the reference
     */
    String serialize();
}
