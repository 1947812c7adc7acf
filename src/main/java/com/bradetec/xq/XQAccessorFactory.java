package com.bradetec.xq;

/**
 * Creates accessors over message content.
 */
public interface XQAccessorFactory
{
}
