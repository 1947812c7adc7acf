package com.bradetec.xq.adapter;

import com.bradetec.xq.XQEndpointCreationException;

import java.util.Map;

/**
 * A resource adapter that delivers messages to subscriptions, by the JCA interim contract.
 */
public interface XQResourceAdapter
{
    void start() throws XQEndpointCreationException;

    /**
     * Delivers the messages that the spec selects to listeners of the factory.
     */
    void subscribe(XQMessageListenerFactory factory, Map spec) throws Exception;

    void unsubscribe(XQMessageListenerFactory factory, Map spec) throws Exception;
}
