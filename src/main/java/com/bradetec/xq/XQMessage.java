/*
 * Declares the message contract of the bus: named headers with typed accessors, a correlation id
 * and a reply-to address, and an ordered list of parts that can be reached by index or by content
 * id. Every method except doesPartExist and clone declares XQMessageException. XQJMSMessageMapper
 * reads the headers and parts of a message through this contract when it sends, and builds a new
 * message through it when it receives.
 */
package com.bradetec.xq;

import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * A message of the bus: named headers and an ordered list of parts.
 */
public interface XQMessage extends Cloneable
{
    // ------------------------------------------------------------
    //  Headers
    // ------------------------------------------------------------

    boolean containsHeader(String name) throws XQMessageException;

    /**
     * XQJMSMessageMapper walks these names and copies each non-null value whose name does not
     * start with JMS into a JMS property.
     */
    Iterator<String> getHeaderNames() throws XQMessageException;

    Object getHeaderValue(String name) throws XQMessageException;

    void setHeaderValue(String name, Object value) throws XQMessageException;

    void setHeaderValues(Map<String,Object> headers) throws XQMessageException;

    Object removeHeader(String name) throws XQMessageException;

    String getStringHeader(String name) throws XQMessageException;

    void setStringHeader(String name, String value) throws XQMessageException;

    boolean getBooleanHeader(String name) throws XQMessageException;

    void setBooleanHeader(String name, boolean value) throws XQMessageException;

    byte getByteHeader(String name) throws XQMessageException;

    void setByteHeader(String name, byte value) throws XQMessageException;

    short getShortHeader(String name) throws XQMessageException;

    void setShortHeader(String name, short value) throws XQMessageException;

    int getIntHeader(String name) throws XQMessageException;

    void setIntHeader(String name, int value) throws XQMessageException;

    long getLongHeader(String name) throws XQMessageException;

    void setLongHeader(String name, long value) throws XQMessageException;

    float getFloatHeader(String name) throws XQMessageException;

    void setFloatHeader(String name, float value) throws XQMessageException;

    double getDoubleHeader(String name) throws XQMessageException;

    void setDoubleHeader(String name, double value) throws XQMessageException;

    String getCorrelationId() throws XQMessageException;

    /**
     * XQJMSMessageMapper copies this id to the JMS correlation id on the way out and back from it
     * on the way in.
     */
    void setCorrelationId(String id) throws XQMessageException;

    XQAddress getReplyTo() throws XQMessageException;

    /**
     * XQJMSMessageMapper sets this only when the incoming JMS message has a reply-to destination
     * and the endpoint is an Endpoint.
     */
    void setReplyTo(XQAddress replyTo) throws XQMessageException;

    // ------------------------------------------------------------
    //  Parts
    // ------------------------------------------------------------

    XQPart createPart() throws XQMessageException;

    /**
     * XQJMSMessageMapper builds each part with this call, sets its content id and then adds it
     * with addPart.
     */
    XQPart createPart(Object content, String contentType) throws XQMessageException;

    int getPartCount() throws XQMessageException;

    /**
     * Indexes run from 0 to getPartCount() minus one; XQJMSMessageMapper treats a count of exactly
     * 1 as a single-part message and any other count, 0 included, as the part-list form.
     */
    XQPart getPart(int index) throws XQMessageException;

    XQPart getPart(String contentId) throws XQMessageException;

    boolean doesPartExist(String contentId);

    void addPart(XQPart part) throws XQMessageException;

    void addPartAt(XQPart part, int index) throws XQMessageException;

    void replacePart(XQPart part, int index) throws XQMessageException;

    void replacePart(XQPart part, String contentId) throws XQMessageException;

    void removePart(int index) throws XQMessageException;

    void removePart(String contentId) throws XQMessageException;

    void removeAllParts() throws XQMessageException;

    Document getPartAsDocument(int index, boolean validate) throws XQMessageException;

    Document getPartAsDocument(String contentId, boolean validate) throws XQMessageException;

    void setPartFromDocument(int index, Document doc) throws XQMessageException;

    void setPartFromDocument(String contentId, Document doc) throws XQMessageException;

    /**
     * A copy whose headers and parts can be changed without touching this message.
     */
    Object clone();
}
