package com.bradetec.xq;

/**
 * Manages the life cycle of a service.
 */
public interface XQLifeCycleManager
{
}
