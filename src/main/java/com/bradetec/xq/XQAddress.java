package com.bradetec.xq;

/**
 * Where an envelope goes: an endpoint, a service or a process, by name.
 */
public interface XQAddress
{
    String getName();

    /**
     * @return 0 endpoint, 1 service, 2 process, 3 reply-to, 4 an expression to resolve
     */
    int getType();
}
