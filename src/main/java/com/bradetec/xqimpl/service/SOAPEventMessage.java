package com.bradetec.xqimpl.service;

import com.bradetec.esb.framework.EsbMessageExchange;
import com.bradetec.esb.message.ISOAPEventMessage;
import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQEndpointException;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQMessageFactory;
import com.bradetec.xq.XQParameters;
import com.bradetec.xq.XQQualityofService;
import com.bradetec.xqimpl.endpoint.container.IEndpointRegistry;
import com.bradetec.xqimpl.util.DOMUtils;

import java.io.IOException;
import java.io.Writer;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An event that the container sends to an address as a message of one text/xml part: a SOAP
 * envelope whose body is what the subclass builds.
 */
public abstract class SOAPEventMessage implements ISOAPEventMessage
{
    private static final String SOAP_ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    protected XQAddress m_address;
    protected XQMessage m_message;
    protected Document m_document;
    protected XQMessageFactory m_messageFactory;

    /**
     * @param address where the event goes
     */
    protected SOAPEventMessage(XQAddress address, XQMessageFactory messageFactory) throws ParserConfigurationException, XQMessageException
    {
        m_address = address;
        m_messageFactory = messageFactory;
        m_document = DOMUtils.createDocument();
    }

    /**
     * @return the content of the SOAP body, an element of m_document
     */
    protected abstract Element buildBody();

    /**
     * Sets where the event happened on the element: the container, and the process and the step
     * that the parameters name.
     */
    protected void buildLocation(Element location, XQParameters params)
    {
        location.setAttribute("container", String.valueOf(XQContainer.getXQContainerName()));
        for (String[] attribute : new String[][] { { "process", "SonicXQ.ProcessName" }, { "step", "SonicXQ.ProcessStep" } })
        {
            String value = params == null ? null : params.getParameter(attribute[1], 1);
            if (value != null)
            {
                location.setAttribute(attribute[0], value);
            }
        }
    }

    /**
     * Builds the SOAP envelope with the body into m_document, once.
     *
     * @return the envelope
     */
    protected Element buildEnvelope()
    {
        if (m_document.getDocumentElement() == null)
        {
            Element envelope = m_document.createElementNS(SOAP_ENVELOPE_NS, "soapenv:Envelope");
            envelope.appendChild(m_document.createElementNS(SOAP_ENVELOPE_NS, "soapenv:Body")).appendChild(buildBody());
            m_document.appendChild(envelope);
        }
        return m_document.getDocumentElement();
    }

    /**
     * Builds m_message: its one part is the SOAP envelope with the body.
     */
    protected void buildMessage() throws XQMessageException, XQEndpointException
    {
        Element envelope = buildEnvelope();
        m_message = m_messageFactory.createMessage();
        m_message.addPart(m_message.createPart(DOMUtils.getElementAsString(envelope, true), "text/xml"));
    }

    /**
     * Builds the message and sends it to the event's address.
     */
    public void send(String sender, XQParameters params, XQQualityofService qos, IEndpointRegistry registry) throws Throwable
    {
        buildMessage();
        MessageSendingHelper.sendToAddress(new EsbMessageExchange(m_address, m_message, params, qos), sender);
    }

    /**
     * Writes the SOAP envelope once the message is built.
     */
    public void serialize(Writer writer) throws IOException
    {
        if (m_document.getDocumentElement() != null)
        {
            writer.write(DOMUtils.getElementAsString(m_document.getDocumentElement(), true));
        }
    }
}
