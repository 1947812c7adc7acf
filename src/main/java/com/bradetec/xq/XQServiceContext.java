package com.bradetec.xq;

/**
 * One invocation of a service: the incoming envelopes, the outgoing and fault boxes, the
 * parameters and the factories.
 */
public interface XQServiceContext
{
    boolean hasNextIncoming();

    XQEnvelope getNextIncoming();

    /**
     * @return the first envelope of the inbox, whatever has been read
     */
    XQEnvelope getFirstIncoming();

    void addOutgoing(XQEnvelope envelope);

    void addOutgoing(XQMessage message);

    void clearOutgoing();

    void addFault(XQEnvelope envelope);

    void addFault(XQMessage message);

    void clearFaults();

    XQParameters getParameters();

    XQMessageFactory getMessageFactory();

    XQAddressFactory getAddressFactory();

    XQLog getLog();

    /**
     * @return where the service's rejected messages go, or null
     */
    XQAddress getRMEAddress();

    /**
     * @return the process the service runs as a step of, or null
     */
    XQProcessContext getProcessContext();

    /**
     * @return the address that resumes the continuation's process at its step, or null when the
     *         process is not defined
     */
    XQAddress getProcessContinuationAddress(XQProcessContinuation continuation);
}
