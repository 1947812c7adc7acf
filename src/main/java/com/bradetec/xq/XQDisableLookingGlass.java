package com.bradetec.xq;

/**
 * Marks a service whose invocations the monitoring tools are not to trace.
 */
public interface XQDisableLookingGlass
{
}
