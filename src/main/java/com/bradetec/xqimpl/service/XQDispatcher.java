package com.bradetec.xqimpl.service;

import com.bradetec.esb.framework.EsbMessageExchange;
import com.bradetec.xq.XQDispatch;
import com.bradetec.xq.XQParameters;
import com.bradetec.xqimpl.util.XQParametersImpl;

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

    /**
     * @return a copy of the parameters that a message arriving at the service's entry gets, its
     *         init parameters and SonicXQ.ServiceName, with the runtime parameters laid over them
     */
    XQParametersImpl copyParameters(XQParameters runtime);
}
