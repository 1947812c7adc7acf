package com.bradetec.xq.connector.jms;

/**
 * Constants of the content type to JMS type mapping.
 */
public interface ContentTypeJMSMapperConstants
{
    /**
     * The JMS message types a message can be sent as.
     */
    enum JMSMessageType
    {
        UNKNOWN, TEXT, XML, MULTIPART, BYTES
    }
}
