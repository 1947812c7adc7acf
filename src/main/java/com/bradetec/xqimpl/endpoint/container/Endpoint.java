package com.bradetec.xqimpl.endpoint.container;

import com.bradetec.xq.XQEndpoint;
import com.bradetec.xq.XQEndpointException;
import com.bradetec.xq.XQEndpointTimeoutException;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQParameters;
import com.bradetec.xq.XQQualityofService;
import com.bradetec.xqimpl.config.XQEndpointConfig;
import com.bradetec.xqimpl.service.IXQMessageListener;
import com.bradetec.xqimpl.service.XQDispatcher;

import java.util.HashMap;
import java.util.Map;

/**
 * An endpoint of the container: it sends messages to its destination and delivers what arrives
 * there to listeners.
 */
public interface Endpoint extends XQEndpoint
{
    /**
     * Sends the message and waits up to timeout milliseconds for the reply.
     */
    XQMessage call(XQMessage message, long timeout) throws XQEndpointException, XQEndpointTimeoutException;

    void send(XQMessage msg) throws XQEndpointException;

    void send(String name, XQMessage msg) throws XQEndpointException;

    /**
     * @return the JMS properties that the sent message was given, such as its JMSMessageID
     */
    HashMap<String,String> sendWithQoS(String sessionName, boolean commit, XQQualityofService qos, XQMessage msg) throws XQEndpointException;

    EndpointContext createContext(String name, String qos, XQDispatcher dispatcher, String entryEndpointConnection) throws Exception;

    XQMessage createMessage() throws XQEndpointException;

    void destroy();

    XQEndpointConfig getConfig();

    String getConnectionName();

    XQParameters getParameters();

    boolean isJMS();

    void setMessageListener(String name, IXQMessageListener msgListener, Map<String,Object> subscriptionSpec) throws Exception;

    void stopMessageListener(String name) throws Exception;
}
