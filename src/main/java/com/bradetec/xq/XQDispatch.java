package com.bradetec.xq;

/**
 * Dispatches envelopes to their addresses.
 */
public interface XQDispatch
{
}
