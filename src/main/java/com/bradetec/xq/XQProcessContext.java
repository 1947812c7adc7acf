package com.bradetec.xq;

/**
 * The process a service runs in as a step.
 */
public interface XQProcessContext
{
    String getName();
}
