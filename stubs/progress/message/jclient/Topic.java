/*
 * Stand-in for the broker vendor's topic class, which cannot be had: an ActiveMQ topic.
 */
package progress.message.jclient;

import org.apache.activemq.command.ActiveMQTopic;

public class Topic extends ActiveMQTopic
{
    private static final long serialVersionUID = 1L;

    public Topic(String name)
    {
        super(name);
    }
}
