package com.bradetec.xqimpl.service;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.TransportConnector;

/**
 * An embedded broker and a container started on it from a configuration, with a plain JMS
 * client to send to and read from its queues.
 */
public class ContainerFixture
{
    private final BrokerService m_broker = new BrokerService();
    private final Connection m_client;
    private final Session m_session;
    public final XQContainer container;
    public final String url;

    /**
     * @param body the endpoints and services of the configuration; the connection named
     *             "broker" is added
     */
    public ContainerFixture(String body) throws Exception
    {
        this("", body);
    }

    /**
     * @param attributes attributes of the container element, such as testContainer='true'
     */
    public ContainerFixture(String attributes, String body) throws Exception
    {
        m_broker.setPersistent(false);
        m_broker.setUseJmx(false);
        m_broker.setBrokerName("test");
        TransportConnector connector = m_broker.addConnector("tcp://localhost:0");
        m_broker.start();
        url = connector.getPublishableConnectString();
        File config = File.createTempFile("container", ".xml");
        config.deleteOnExit();
        Files.writeString(config.toPath(), "<container name='test' " + attributes + "><connection name='broker' url='" + url + "'/>" + body + "</container>");
        container = XQContainer.start(config.getPath());
        ActiveMQConnectionFactory factory = new progress.message.jclient.ConnectionFactory();
        factory.setBrokerURL(url);
        m_client = factory.createConnection();
        m_client.start();
        m_session = m_client.createSession(false, Session.AUTO_ACKNOWLEDGE);
    }

    /**
     * @return the XML of an endpoint on the queue of the same name
     */
    public static String endpoint(String name)
    {
        return "<endpoint name='" + name + "'><param name='destination'>" + name + "</param></endpoint>";
    }

    public void send(String queue, Message message) throws Exception
    {
        m_session.createProducer(m_session.createQueue(queue)).send(message);
    }

    public TextMessage text(String text) throws Exception
    {
        return m_session.createTextMessage(text);
    }

    /**
     * @return a message of several parts, each {content id, content type, content, part headers}
     */
    public ObjectMessage parts(Object[]... parts) throws Exception
    {
        return m_session.createObjectMessage(new ArrayList<Object[]>(Arrays.asList(parts)));
    }

    /**
     * @return the next message on the queue, or null after the timeout
     */
    public Message receive(String queue, long timeout) throws Exception
    {
        MessageConsumer consumer = m_session.createConsumer(m_session.createQueue(queue));
        try
        {
            return consumer.receive(timeout);
        }
        finally
        {
            consumer.close();
        }
    }

    public void stop() throws Exception
    {
        container.stop();
        m_client.close();
        m_broker.stop();
    }
}
