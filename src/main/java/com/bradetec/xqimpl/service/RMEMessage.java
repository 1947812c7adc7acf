package com.bradetec.xqimpl.service;

import com.bradetec.esb.message.rme.IRMEMessage;
import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQMessageFactory;
import com.bradetec.xq.XQParameters;

import java.io.IOException;
import java.io.Writer;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;

/**
 * A rejected message: a copy of the message that failed, with the reason, the operation that
 * failed and the service in its headers, for the rejected-message endpoint. Serialized, it is the
 * SOAP envelope whose body is the rejectedMessageInfo of the same values.
 */
public class RMEMessage extends SOAPEventMessage implements IRMEMessage
{
    public static final String REJECT_REASON = "XQ.RejectReason";
    public static final String REJECT_OPERATION = "XQ.RejectOperation";
    public static final String REJECT_SERVICE = "XQ.RejectService";

    private static final String SONICXQ_NS = "http://www.bradetec.com/sonicxq";

    private final XQParameters m_environment;
    private final String[] m_info;

    public RMEMessage(Throwable ex, XQAddress rmeAddress, XQMessageFactory factory, XQMessage existing, XQParameters environment, String operation) throws XQMessageException, ParserConfigurationException
    {
        this(String.valueOf(ex), rmeAddress, factory, existing, environment, operation);
    }

    public RMEMessage(String reason, XQAddress rmeAddress, XQMessageFactory factory, XQMessage existing, XQParameters environment, String operation) throws XQMessageException, ParserConfigurationException
    {
        super(rmeAddress, factory);
        m_environment = environment;
        try
        {
            m_message = existing == null ? factory.createMessage() : (XQMessage)existing.clone();
        }
        catch (Exception e)
        {
            throw new XQMessageException("Cannot create the rejected message", e);
        }
        m_info = new String[] { reason, operation, environment == null ? null : environment.getParameter("SonicXQ.ServiceName", 1) };
        m_message.setStringHeader(REJECT_REASON, reason);
        m_message.setStringHeader(REJECT_OPERATION, operation);
        m_message.setStringHeader(REJECT_SERVICE, m_info[2]);
    }

    /**
     * @return whether the message is a rejected message: it has a reject reason
     */
    public static boolean isRME(XQMessage message) throws XQMessageException
    {
        return message.getHeaderValue(REJECT_REASON) != null;
    }

    public XQAddress getRMEAddress()
    {
        return m_address;
    }

    public XQMessage getMessage()
    {
        return m_message;
    }

    /**
     * @return the rejectedMessageInfo: the reason, operation and service, and where it happened
     */
    protected Element buildBody()
    {
        Element info = m_document.createElementNS(SONICXQ_NS, "sonicxq:rejectedMessageInfo");
        String[] names = { "reason", "operation", "service" };
        for (int i = 0; i < names.length; i++)
        {
            if (m_info[i] != null)
            {
                info.appendChild(m_document.createElementNS(SONICXQ_NS, "sonicxq:" + names[i])).setTextContent(m_info[i]);
            }
        }
        buildLocation(info, m_environment);
        return info;
    }

    /**
     * The message sent stays the rejected message.
     */
    protected void buildMessage()
    {
    }

    /**
     * Writes the SOAP envelope whose body is the rejectedMessageInfo.
     */
    public void serialize(Writer writer) throws IOException
    {
        buildEnvelope();
        super.serialize(writer);
    }
}
