/*
 * Stand-in for the multipart JMS message of the broker vendor's client, which cannot be had: a
 * message of parts. The ActiveMQ broker that stands in for the vendor's never makes one.
 */
package progress.message.jclient;

import javax.jms.JMSException;
import javax.jms.Message;

public interface MultipartMessage extends Message
{
    Part getPart(int index) throws JMSException;
}
