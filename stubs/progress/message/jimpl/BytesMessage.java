/*
 * Stand-in for the broker vendor's JMS bytes message implementation, which cannot be had: an
 * ActiveMQ bytes message, which the ActiveMQ broker that stands in for the vendor's carries.
 */
package progress.message.jimpl;

import org.apache.activemq.command.ActiveMQBytesMessage;

public class BytesMessage extends ActiveMQBytesMessage
{
}
