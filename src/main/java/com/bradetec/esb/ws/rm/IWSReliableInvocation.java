package com.bradetec.esb.ws.rm;

/**
 * A reliable web service invocation that starts a WS-RM sequence.
 */
public interface IWSReliableInvocation
{
    String getSOAPEndpointURL();

    String getEffectivePolicy();
}
