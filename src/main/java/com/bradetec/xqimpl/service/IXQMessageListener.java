package com.bradetec.xqimpl.service;

import com.bradetec.xq.adapter.XQNotDeliveredException;
import com.bradetec.xqimpl.endpoint.container.QOSCallback;

/**
 * Takes the messages that arrive at an entry endpoint.
 */
public interface IXQMessageListener
{
    /**
     * @return the quality of service the listener takes messages with
     */
    String getQoS();

    /**
     * Processes one message and acknowledges it through the callback once it is handled.
     */
    void onMessage(XQMessageInternal message, QOSCallback callback) throws XQNotDeliveredException;
}
