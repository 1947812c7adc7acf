package com.bradetec.xq.adapter;

/**
 * Gives a resource adapter the listeners of a subscription.
 */
public interface XQMessageListenerFactory
{
    XQMessageListener createListener() throws XQUnavailableException;

    void destroy();
}
