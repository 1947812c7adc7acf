package com.bradetec.esb.ws.rm;

/**
 * The state of one WS-RM sequence: its identifier and the number of its last message.
 */
public interface IWSRMSequence
{
    String getSequenceID();

    int getSequenceNumber();

    /**
     * @return a copy of this sequence with the next message number
     */
    IWSRMSequence getNext();
}
