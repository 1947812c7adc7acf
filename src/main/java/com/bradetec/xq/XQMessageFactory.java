package com.bradetec.xq;

/**
 * Creates the messages of a container.
 */
public interface XQMessageFactory
{
    XQMessage createMessage() throws XQEndpointException;
}
