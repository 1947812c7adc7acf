package com.bradetec.xq.adapter;

import com.bradetec.xq.XQEndpointCreationException;
import com.bradetec.xq.XQEndpointException;
import com.bradetec.xq.XQMessage;

import java.util.Map;

/**
 * Turns the messages of a resource adapter into XQ messages and back, for an endpoint on a JCA
 * connection.
 */
public interface XQMessageAdapter
{
    void init(XQAdapterContext adapterContext) throws XQEndpointCreationException;

    void destroy();

    void send(XQMessage msg) throws XQEndpointException;

    /**
     * @return the reply, waited for up to timeout milliseconds
     */
    XQMessage call(XQMessage msg, long timeout) throws XQEndpointException;

    XQMessage createMessage() throws XQEndpointException;

    /**
     * @return the XQ message of a message that the resource adapter delivered
     */
    XQMessage createMessage(Object nativeMessage) throws XQEndpointException;

    /**
     * @return what the resource adapter needs to deliver the endpoint's messages
     */
    Map createSubscriptionSpec() throws XQEndpointException;
}
