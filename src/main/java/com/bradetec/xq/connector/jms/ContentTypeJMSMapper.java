package com.bradetec.xq.connector.jms;

import java.util.Dictionary;

/**
 * Overrides, by content type, the JMS message type that a message is sent as.
 */
public interface ContentTypeJMSMapper
{
    /**
     * @return the JMS type for the content type, or UNKNOWN when no override matches
     */
    ContentTypeJMSMapperConstants.JMSMessageType getMatchedJMSMessageType(String contentType);

    boolean hasMappings();

    Dictionary<String,String> getMappings();
}
