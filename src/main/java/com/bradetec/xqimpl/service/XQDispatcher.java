package com.bradetec.xqimpl.service;

import com.bradetec.xq.XQDispatch;

/**
 * Sends the envelopes that come out of a service to their addresses.
 */
public interface XQDispatcher extends XQDispatch
{
}
