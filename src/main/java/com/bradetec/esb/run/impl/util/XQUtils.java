package com.bradetec.esb.run.impl.util;

import com.bradetec.esb.jeri.jms.JMSPreferredSessionTracker;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.connector.jms.XQJMSMessageMapper;
import com.bradetec.xqimpl.service.run.Constants;

import java.io.StringWriter;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Session;

/**
 * What the client of a run needs of the bus: where the run service listens and the broker, a
 * connection whose sessions serve and make the run's remote calls, and the mapping of messages.
 */
public class XQUtils
{
    private static volatile String s_brokerURL = "tcp://localhost:61616";

    /**
     * Where a service takes its messages.
     */
    public static class JMSInfo
    {
        /**
         * "QUEUE" or "TOPIC"
         */
        public String m_destinationType;
        public String m_destinationName;
        public String m_brokerURL;
    }

    /**
     * Sets the broker of the runs of this JVM, as the run handler is initialised with it.
     */
    public static void setBrokerURL(String brokerURL)
    {
        s_brokerURL = brokerURL;
    }

    /**
     * @return the queue of the service's name on the runs' broker
     */
    public static JMSInfo retrieveJMSInfo(String serviceName)
    {
        JMSInfo info = new JMSInfo();
        info.m_destinationType = "QUEUE";
        info.m_destinationName = serviceName;
        info.m_brokerURL = s_brokerURL;
        return info;
    }

    /**
     * Opens and starts a connection to the broker and registers one of its sessions, under the
     * run's id, for the run's remote calls and another for its exports.
     */
    public static Connection registerJMSPreferredSession(JMSInfo info, String runId) throws JMSException
    {
        progress.message.jclient.ConnectionFactory factory = new progress.message.jclient.ConnectionFactory();
        factory.setBrokerURL(info.m_brokerURL);
        Connection connection = factory.createConnection();
        JMSPreferredSessionTracker tracker = JMSPreferredSessionTracker.getInstance();
        tracker.addSession(runId, connection.createSession(false, Session.AUTO_ACKNOWLEDGE));
        tracker.addExporter(runId, connection.createSession(false, Session.AUTO_ACKNOWLEDGE));
        connection.start();
        return connection;
    }

    public static XQMessage createXQMessageFromJMSMessage(javax.jms.Message message) throws Exception
    {
        return XQJMSMessageMapper.create().translateOutput(message, null);
    }

    /**
     * Adds the properties, with the run's type, to the message as its part
     * SonicESB.RUN_SERVICE_PROPS, which the run service reads.
     */
    public static XQMessage populateMessageWithRunServiceProps(XQMessage message, Properties properties, String runType) throws Exception
    {
        Properties props = new Properties();
        props.putAll(properties);
        props.setProperty(Constants.TYPE_PROP, runType);
        StringWriter text = new StringWriter();
        props.store(text, null);
        if (message.doesPartExist(Constants.RUN_SERVICE_PROPS_CID))
        {
            message.removePart(Constants.RUN_SERVICE_PROPS_CID);
        }
        com.bradetec.xq.XQPart part = message.createPart(text.toString(), "text/plain");
        part.setContentId(Constants.RUN_SERVICE_PROPS_CID);
        message.addPart(part);
        return message;
    }
}
