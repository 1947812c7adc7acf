/*
 * Stand-in for the broker vendor's JMS message implementation, which cannot be had: an ActiveMQ
 * message, which the ActiveMQ broker that stands in for the vendor's carries.
 */
package progress.message.jimpl;

import org.apache.activemq.command.ActiveMQMessage;

public class Message extends ActiveMQMessage
{
}
