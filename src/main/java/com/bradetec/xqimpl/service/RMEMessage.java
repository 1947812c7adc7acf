package com.bradetec.xqimpl.service;

import com.bradetec.esb.framework.EsbMessageExchange;
import com.bradetec.esb.message.rme.IRMEMessage;
import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQEndpointException;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQMessageFactory;
import com.bradetec.xq.XQParameters;
import com.bradetec.xq.XQQualityofService;
import com.bradetec.xqimpl.endpoint.container.IEndpointRegistry;

import java.io.IOException;
import java.io.Writer;

/**
 * A rejected message: a copy of the message that failed, with the reason, the operation that
 * failed and the service in its headers, for the rejected-message endpoint.
 * It is written out as the text of the message.
 */
public class RMEMessage implements IRMEMessage
{
    public static final String REJECT_REASON = "XQ.RejectReason";
    public static final String REJECT_OPERATION = "XQ.RejectOperation";
    public static final String REJECT_SERVICE = "XQ.RejectService";

    private final XQAddress m_rmeAddress;
    private final XQMessage m_message;

    public RMEMessage(Throwable ex, XQAddress rmeAddress, XQMessageFactory factory, XQMessage existing, XQParameters environment, String operation) throws XQMessageException
    {
        this(String.valueOf(ex), rmeAddress, factory, existing, environment, operation);
    }

    public RMEMessage(String reason, XQAddress rmeAddress, XQMessageFactory factory, XQMessage existing, XQParameters environment, String operation) throws XQMessageException
    {
        m_rmeAddress = rmeAddress;
        try
        {
            m_message = existing == null ? factory.createMessage() : (XQMessage)existing.clone();
        }
        catch (Exception e)
        {
            throw new XQMessageException("Cannot create the rejected message", e);
        }
        m_message.setStringHeader(REJECT_REASON, reason);
        m_message.setStringHeader(REJECT_OPERATION, operation);
        m_message.setStringHeader(REJECT_SERVICE, environment == null ? null : environment.getParameter("SonicXQ.ServiceName", 1));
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
        return m_rmeAddress;
    }

    public XQMessage getMessage()
    {
        return m_message;
    }

    /**
     * Sends the message to the rejected-message endpoint.
     */
    public void send(String sender, XQParameters params, XQQualityofService qos, IEndpointRegistry registry) throws XQEndpointException
    {
        MessageSendingHelper.sendToAddress(new EsbMessageExchange(m_rmeAddress, m_message, params, qos), sender);
    }

    public void serialize(Writer writer) throws IOException
    {
        writer.write(String.valueOf(m_message));
    }
}
