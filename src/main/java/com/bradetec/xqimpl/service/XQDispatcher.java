package com.bradetec.xqimpl.service;

import com.bradetec.esb.framework.EsbMessageExchange;
import com.bradetec.xq.XQDispatch;

/**
 * Runs a service of this container with an exchange, and sends the envelopes that come out of
 * a service to their addresses.
 */
public interface XQDispatcher extends XQDispatch
{
    /**
     * @return the envelopes that the service put into its outbox and faultbox
     */
    MessageHandler.SendBox handleMessage(EsbMessageExchange exchange) throws Throwable;
}
