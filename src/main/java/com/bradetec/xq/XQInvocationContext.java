package com.bradetec.xq;

/**
 * Context of a remote invocation.
 */
public interface XQInvocationContext
{
}
