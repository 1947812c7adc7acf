package com.bradetec.xq;

/**
 * A named destination that messages are sent to and received from.
 */
public interface XQEndpoint
{
    String getName();
}
