package com.bradetec.esb.message.rme;

import com.bradetec.esb.message.ISOAPEventMessage;

/**
 * A specialized SOAPEventMessage for RME messages, created through
 * {@link RMEMessageFactory}.
 * <p>
 * 
 * @see RMEMessageFactory
 *
 */
public interface IRMEMessage extends ISOAPEventMessage {

}
