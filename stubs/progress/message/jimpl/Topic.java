/*
 * Stand-in for the broker vendor's implementation topic class, which cannot be had: the client
 * topic stand-in, an ActiveMQ topic.
 */
package progress.message.jimpl;

public class Topic extends progress.message.jclient.Topic
{
    private static final long serialVersionUID = 1L;

    public Topic(String name)
    {
        super(name);
    }
}
