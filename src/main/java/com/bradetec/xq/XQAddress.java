package com.bradetec.xq;

/**
 * Where an envelope goes: an endpoint, a service or a process, by name.
 */
public interface XQAddress
{
    String getName();

    /**
     * @return "ENDPOINT", "SERVICE", "PROCESS" or "REPLY_TO"
     */
    String getType();
}
