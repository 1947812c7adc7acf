package com.bradetec.xq;

/**
 * Creates the envelopes that a service sends: to its exit addresses or to its fault address.
 */
public interface XQEnvelopeFactory
{
    XQEnvelope createDefaultEnvelope(XQMessage message);

    XQEnvelope createFaultEnvelope(XQMessage message);
}
