/*
 * Converts between XQ messages and ActiveMQ JMS messages for the JMS endpoint. translateInput
 * picks the JMS body from the single part, if there is one, trying in order a content-type
 * override, byte content, and non-String Serializable content; messages with zero or several parts
 * always use the part-list object form. XQ headers become JMS properties and the correlation id is
 * copied. translateOutput reverses this: it rebuilds the parts from the list, or one part from a
 * text or bytes body, and copies the properties and some JMS header fields back as XQ headers.
 * Failures are wrapped in MappingException.
 */
package com.bradetec.xq.connector.jms;

import com.bradetec.xq.XQEndpoint;
import com.bradetec.xq.XQHeader;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQPart;
import com.bradetec.xqimpl.config.XQConfigManager;
import com.bradetec.xqimpl.endpoint.container.Endpoint;
import com.bradetec.xqimpl.endpoint.container.IEndpointRegistry;
import com.bradetec.xqimpl.envelope.XQAddressFactoryImpl;
import com.bradetec.xqimpl.message.XQMessageImpl;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.jms.BytesMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

import org.apache.activemq.command.ActiveMQBytesMessage;
import org.apache.activemq.command.ActiveMQObjectMessage;
import org.apache.activemq.command.ActiveMQTextMessage;

/**
 * Maps an XQMessage to a JMS message and back. Headers are JMS properties. A message of one
 * text or XML part is a TextMessage, of one byte part a BytesMessage, with the part's content
 * type and id in the properties XQContentType and XQContentId; any other message is an
 * ObjectMessage holding its parts. The content-type overrides named by the configuration's
 * contentTypeMappings URL choose the JMS type of a one-part message first.
 */
public class XQJMSMessageMapper implements MessageMapper
{
    /**
     * These property names carry the single part's content type and id; translateOutput skips them
     * when it copies properties to headers.
     */
    static final String CONTENT_TYPE = "XQContentType";
    static final String CONTENT_ID = "XQContentId";

    private final ContentTypeJMSMapper m_contentTypeMapper;

    private XQJMSMessageMapper(ContentTypeJMSMapper contentTypeMapper)
    {
        m_contentTypeMapper = contentTypeMapper;
    }

    public static XQJMSMessageMapper create()
    {
        // The configuration is read once per mapper; without a configuration manager, the override
        // mapper is built with a null mappings reference.
        XQConfigManager config = XQConfigManager.getInstance(null);
        return new XQJMSMessageMapper(new ContentTypeJMSMapperImpl(config == null ? null : config.getAttribute("contentTypeMappings")));
    }

    public Object translateInput(XQMessage message, XQEndpoint endpoint) throws MappingException
    {
        try
        {
            Message jms;
            // Only a message of exactly one part has a part to inspect; zero or several parts give
            // null, and with it the list form.
            XQPart part = message.getPartCount() == 1 ? message.getPart(0) : null;
            ContentTypeJMSMapperConstants.JMSMessageType type = getJMSMessageType(part);
            // Reached when the override says TEXT or XML, or, with no override, when the content
            // is a String or is not Serializable. part is non-null here because a null part always
            // gives MULTIPART.
            if (type == ContentTypeJMSMapperConstants.JMSMessageType.TEXT || type == ContentTypeJMSMapperConstants.JMSMessageType.XML)
            {
                TextMessage text = new ActiveMQTextMessage();
                Object content = part.getContent();
                text.setText(content instanceof byte[] ? new String((byte[])content, StandardCharsets.UTF_8) : content == null ? null : content.toString());
                jms = text;
            }
            else if (type == ContentTypeJMSMapperConstants.JMSMessageType.BYTES)
            {
                BytesMessage bytes = new ActiveMQBytesMessage();
                Object content = part.getContent();
                // Content that is not a byte array but is forced to BYTES by an override is sent
                // as the UTF-8 of String.valueOf, so null content becomes the bytes of the word
                // null.
                bytes.writeBytes(content instanceof byte[] ? (byte[])content : String.valueOf(content).getBytes(StandardCharsets.UTF_8));
                jms = bytes;
            }
            else
            {
                // Each part becomes an array of content id, content type, content and a map of
                // part headers, in that order; translateOutput reads the same indexes 0 to 3.
                ArrayList<Object[]> parts = new ArrayList<Object[]>();
                for (int i = 0; i < message.getPartCount(); i++)
                {
                    XQPart p = message.getPart(i);
                    HashMap<String,String> headers = new HashMap<String,String>();
                    for (Iterator<String> it = p.getHeader().getKeys(); it.hasNext();)
                    {
                        String key = it.next();
                        headers.put(key, p.getHeader().getValue(key));
                    }
                    // The cast requires Serializable content, so a part holding any other object
                    // fails here and surfaces as a MappingException.
                    parts.add(new Object[] { p.getContentId(), p.getContentType(), (Serializable)p.getContent(), headers });
                }
                ObjectMessage object = new ActiveMQObjectMessage();
                object.setObject(parts);
                jms = object;
            }
            // Also runs when a one-part message takes the list form; the two properties then
            // describe that single part.
            if (part != null)
            {
                jms.setStringProperty(CONTENT_TYPE, part.getContentType());
                jms.setStringProperty(CONTENT_ID, part.getContentId());
            }
            for (Iterator<String> it = message.getHeaderNames(); it.hasNext();)
            {
                String name = it.next();
                Object value = message.getHeaderValue(name);
                // Names starting with JMS are skipped, so headers such as JMSMessageID that
                // translateOutput adds are not written back as properties. Null values are
                // dropped, numbers and booleans keep their type, and any other value is sent as
                // its toString.
                if (!name.startsWith("JMS") && value != null)
                {
                    jms.setObjectProperty(name, value instanceof Number || value instanceof Boolean ? value : value.toString());
                }
            }
            // Copied even when null.
            jms.setJMSCorrelationID(message.getCorrelationId());
            return jms;
        }
        catch (Exception e)
        {
            throw new MappingException(e);
        }
    }

    /**
     * The order is: an override by content type, then byte[] as BYTES, then non-String
     * Serializable content as MULTIPART, and anything else as TEXT. For example, an Integer part
     * with no override takes the list form, while a String or a non-Serializable object is sent as
     * text.
     */
    private ContentTypeJMSMapperConstants.JMSMessageType getJMSMessageType(XQPart part) throws Exception
    {
        if (part == null)
        {
            return ContentTypeJMSMapperConstants.JMSMessageType.MULTIPART;
        }
        ContentTypeJMSMapperConstants.JMSMessageType type = m_contentTypeMapper.getMatchedJMSMessageType(part.getContentType());
        if (type != ContentTypeJMSMapperConstants.JMSMessageType.UNKNOWN)
        {
            return type;
        }
        if (part.getContent() instanceof byte[])
        {
            return ContentTypeJMSMapperConstants.JMSMessageType.BYTES;
        }
        return part.getContent() instanceof Serializable && !(part.getContent() instanceof String)
            ? ContentTypeJMSMapperConstants.JMSMessageType.MULTIPART : ContentTypeJMSMapperConstants.JMSMessageType.TEXT;
    }

    public XQMessage translateOutput(Object message, XQEndpoint endpoint) throws MappingException
    {
        return translateOutput(message, endpoint, null);
    }

    @SuppressWarnings("unchecked")
    public XQMessage translateOutput(Object message, XQEndpoint endpoint, IEndpointRegistry registry) throws MappingException
    {
        try
        {
            Message jms = (Message)message;
            XQMessage msg = new XQMessageImpl();
            // Only an ObjectMessage whose body is an ArrayList is read as the list form, using the
            // element layout that translateInput writes.
            if (jms instanceof ObjectMessage && ((ObjectMessage)jms).getObject() instanceof ArrayList)
            {
                for (Object[] p : (ArrayList<Object[]>)((ObjectMessage)jms).getObject())
                {
                    XQPart part = msg.createPart(p[2], (String)p[1]);
                    part.setContentId((String)p[0]);
                    XQHeader header = part.getHeader();
                    for (java.util.Map.Entry<String,String> h : ((HashMap<String,String>)p[3]).entrySet())
                    {
                        header.setValue(h.getKey(), h.getValue());
                    }
                    msg.addPart(part);
                }
            }
            else
            {
                Object content;
                // When the property is absent, the content type falls back by body type:
                // text/plain for text and application/octet-stream for bytes.
                String contentType = jms.getStringProperty(CONTENT_TYPE);
                if (jms instanceof TextMessage)
                {
                    content = ((TextMessage)jms).getText();
                    contentType = contentType == null ? "text/plain" : contentType;
                }
                else if (jms instanceof BytesMessage)
                {
                    // The body length is cast to int and the whole body is read into one array.
                    byte[] bytes = new byte[(int)((BytesMessage)jms).getBodyLength()];
                    ((BytesMessage)jms).readBytes(bytes);
                    content = bytes;
                    contentType = contentType == null ? "application/octet-stream" : contentType;
                }
                else
                {
                    // Any other JMS type is rejected here, including an ObjectMessage whose body
                    // is not a list, and the first catch below rethrows this exception unchanged.
                    throw new MappingException("Cannot map a " + jms.getClass().getName());
                }
                XQPart part = msg.createPart(content, contentType);
                part.setContentId(jms.getStringProperty(CONTENT_ID));
                msg.addPart(part);
            }
            for (Enumeration<?> names = jms.getPropertyNames(); names.hasMoreElements();)
            {
                String name = (String)names.nextElement();
                // All other properties, including those written from XQ headers, become headers
                // again with their JMS property types.
                if (!CONTENT_TYPE.equals(name) && !CONTENT_ID.equals(name))
                {
                    msg.setHeaderValue(name, jms.getObjectProperty(name));
                }
            }
            // These JMS header fields are added after the properties, under the JMS-prefixed names
            // that translateInput skips on the way out.
            msg.setHeaderValue("JMSMessageID", jms.getJMSMessageID());
            msg.setHeaderValue("JMSTimestamp", jms.getJMSTimestamp());
            msg.setHeaderValue("JMSPriority", jms.getJMSPriority());
            msg.setCorrelationId(jms.getJMSCorrelationID());
            if (jms.getJMSReplyTo() != null && endpoint instanceof Endpoint)
            {
                // A reply-to address is built only when the endpoint is an Endpoint, because the
                // address factory needs its configuration.
                msg.setReplyTo(new XQAddressFactoryImpl(null, 0).createAddress(((Endpoint)endpoint).getConfig(), jms.getJMSReplyTo(), true));
            }
            return msg;
        }
        catch (MappingException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new MappingException(e);
        }
    }
}
