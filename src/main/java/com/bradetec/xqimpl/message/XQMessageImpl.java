/*
 * Holds a message as ordered named headers and an ordered list of parts, along with a correlation
 * id, a reply-to address and a map of sideband properties. Typed header getters go through
 * getStringHeader or getNumberHeader, so a number stored as text still reads as a number. Parts
 * are found by index or by content id; bad indexes and unknown ids raise XQMessageException
 * instead of the list's own exceptions. XML access converts a part's content to a DOM Document, or
 * to Saxon's NodeInfo, on each call, and setPartFromDocument writes it back as text/xml. clone
 * copies the containers and each part but shares their contents.
 */
package com.bradetec.xqimpl.message;

import com.bradetec.esb.visitor.ESBVisitor;
import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQHeader;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQPart;
import com.bradetec.xqimpl.service.XQMessageInternal;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.s9api.Processor;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * The container's message: ordered headers and an ordered list of parts, with the sideband
 * properties and visitor that the container keeps beside them.
 */
public class XQMessageImpl implements XQMessageInternal, Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Insertion order is kept, so getHeaderNames and toString list headers in the order they were
     * first set; setting an existing name again keeps its place.
     */
    private LinkedHashMap<String,Object> m_headers = new LinkedHashMap<String,Object>();
    private ArrayList<XQPart> m_parts = new ArrayList<XQPart>();
    private String m_correlationId;
    private XQAddress m_replyTo;
    /**
     * Replaced as a whole by setSidebandProperties and copied shallowly by clone.
     */
    private HashMap<String,Object> m_sidebandProperties = new HashMap<String,Object>();
    /**
     * Transient, so it is null after deserialization; clone shares it with the copy.
     */
    private transient ESBVisitor m_visitor;

    // ------------------------------------------------------------
    //  Sideband properties and visitor
    // ------------------------------------------------------------

    public void addSidebandProperty(String name, Object property)
    {
        m_sidebandProperties.put(name, property);
    }

    public Object removeSidebandProperty(String name)
    {
        return m_sidebandProperties.remove(name);
    }

    public Object getSidebandProperty(String name)
    {
        return m_sidebandProperties.get(name);
    }

    public void setSidebandProperties(HashMap<String,Object> properties)
    {
        // A null argument resets the map to an empty one, so getSidebandProperty never fails on a
        // null map; a non-null map is kept by reference, so the caller's later changes show here.
        m_sidebandProperties = properties == null ? new HashMap<String,Object>() : properties;
    }

    public HashMap<String,Object> getSidebandProperties()
    {
        return m_sidebandProperties;
    }

    public void setVisitor(ESBVisitor visitor)
    {
        m_visitor = visitor;
    }

    public ESBVisitor getVisitor()
    {
        return m_visitor;
    }

    // ------------------------------------------------------------
    //  Headers
    // ------------------------------------------------------------

    public boolean containsHeader(String name)
    {
        return m_headers.containsKey(name);
    }

    public Iterator<String> getHeaderNames()
    {
        // Iterates a snapshot of the names, so headers can be set or removed during the iteration
        // without a ConcurrentModificationException; the iterator's remove does not touch the
        // message.
        return new ArrayList<String>(m_headers.keySet()).iterator();
    }

    public Object getHeaderValue(String name)
    {
        return m_headers.get(name);
    }

    public void setHeaderValue(String name, Object value) throws XQMessageException
    {
        // Only the name is checked; a null value is stored, so containsHeader then returns true
        // while getHeaderValue returns null.
        if (name == null || name.length() == 0)
        {
            throw new XQMessageException("A header needs a name");
        }
        m_headers.put(name, value);
    }

    public void setHeaderValues(Map<String,Object> headers) throws XQMessageException
    {
        // Stops at the first entry with an invalid name, leaving the entries before it set; a null
        // map throws NullPointerException.
        for (Map.Entry<String,Object> e : headers.entrySet())
        {
            setHeaderValue(e.getKey(), e.getValue());
        }
    }

    public Object removeHeader(String name)
    {
        return m_headers.remove(name);
    }

    public String getStringHeader(String name)
    {
        Object value = m_headers.get(name);
        // Any stored object's toString is used, so an Integer 5 reads as "5".
        return value == null ? null : value.toString();
    }

    public void setStringHeader(String name, String value) throws XQMessageException
    {
        setHeaderValue(name, value);
    }

    /**
     * @return false for a missing header, else whether its value is true or "true"
     */
    public boolean getBooleanHeader(String name)
    {
        // parseBoolean ignores case, so "TRUE" reads as true, while "yes" or "1" read as false.
        return Boolean.parseBoolean(getStringHeader(name));
    }

    public void setBooleanHeader(String name, boolean value) throws XQMessageException
    {
        setHeaderValue(name, value);
    }

    public byte getByteHeader(String name) throws XQMessageException
    {
        // Narrowing wraps around: a header of 300 gives 44, which is 300 minus 256.
        return getNumberHeader(name).byteValue();
    }

    public void setByteHeader(String name, byte value) throws XQMessageException
    {
        setHeaderValue(name, value);
    }

    public short getShortHeader(String name) throws XQMessageException
    {
        return getNumberHeader(name).shortValue();
    }

    public void setShortHeader(String name, short value) throws XQMessageException
    {
        setHeaderValue(name, value);
    }

    public int getIntHeader(String name) throws XQMessageException
    {
        // Text is parsed as a double and then truncated, so "2.9" gives 2.
        return getNumberHeader(name).intValue();
    }

    public void setIntHeader(String name, int value) throws XQMessageException
    {
        setHeaderValue(name, value);
    }

    public long getLongHeader(String name) throws XQMessageException
    {
        // Text goes through a double, so "9007199254740993" reads as 9007199254740992; a stored
        // Long keeps its exact value.
        return getNumberHeader(name).longValue();
    }

    public void setLongHeader(String name, long value) throws XQMessageException
    {
        setHeaderValue(name, value);
    }

    public float getFloatHeader(String name) throws XQMessageException
    {
        return getNumberHeader(name).floatValue();
    }

    public void setFloatHeader(String name, float value) throws XQMessageException
    {
        setHeaderValue(name, value);
    }

    public double getDoubleHeader(String name) throws XQMessageException
    {
        return getNumberHeader(name).doubleValue();
    }

    public void setDoubleHeader(String name, double value) throws XQMessageException
    {
        setHeaderValue(name, value);
    }

    /**
     * A number header, or a string header that parses as a number.
     */
    private Number getNumberHeader(String name) throws XQMessageException
    {
        Object value = m_headers.get(name);
        if (value instanceof Number)
        {
            return (Number)value;
        }
        try
        {
            // A missing header gives null, whose toString throws a NullPointerException that the
            // catch turns into XQMessageException; trim lets " 42 " parse, and forms such as "1e3"
            // are accepted too.
            return Double.valueOf(value.toString().trim());
        }
        catch (RuntimeException e)
        {
            throw new XQMessageException("Header " + name + " is not a number: " + value, e);
        }
    }

    public String getCorrelationId()
    {
        return m_correlationId;
    }

    public void setCorrelationId(String id)
    {
        m_correlationId = id;
    }

    public XQAddress getReplyTo()
    {
        return m_replyTo;
    }

    public void setReplyTo(XQAddress replyTo)
    {
        m_replyTo = replyTo;
    }

    // ------------------------------------------------------------
    //  Parts
    // ------------------------------------------------------------

    public XQPart createPart()
    {
        // The part is not added to the message; the caller adds it with addPart or addPartAt.
        return new PartImpl();
    }

    public XQPart createPart(Object content, String contentType)
    {
        PartImpl part = new PartImpl();
        part.setContent(content, contentType);
        return part;
    }

    public int getPartCount()
    {
        return m_parts.size();
    }

    public XQPart getPart(int index) throws XQMessageException
    {
        // The maximum is the last index, so on an empty message every index fails, for example
        // checkIndex(0, -1).
        checkIndex(index, m_parts.size() - 1);
        return m_parts.get(index);
    }

    public XQPart getPart(String contentId) throws XQMessageException
    {
        // Gives the first part with that content id and throws when there is none.
        return m_parts.get(indexOf(contentId));
    }

    public boolean doesPartExist(String contentId)
    {
        // False for a null id, and for parts that are not PartImpl, since find reads only
        // PartImpl's own field.
        return find(contentId) >= 0;
    }

    public void addPart(XQPart part) throws XQMessageException
    {
        // An index equal to the size is allowed, so the part goes at the end.
        addPartAt(part, m_parts.size());
    }

    public void addPartAt(XQPart part, int index) throws XQMessageException
    {
        if (part == null)
        {
            throw new XQMessageException("A null part cannot be added");
        }
        // The maximum here is the size itself, so inserting at the size appends, and inserting at
        // 0 shifts every part one place to the right.
        checkIndex(index, m_parts.size());
        m_parts.add(index, part);
    }

    public void replacePart(XQPart part, int index) throws XQMessageException
    {
        // Only an existing index is accepted; the part count does not change.
        checkIndex(index, m_parts.size() - 1);
        m_parts.set(index, part);
    }

    public void replacePart(XQPart part, String contentId) throws XQMessageException
    {
        // Replaces the first part carrying that id; the new part keeps its own content id.
        m_parts.set(indexOf(contentId), part);
    }

    public void removePart(int index) throws XQMessageException
    {
        checkIndex(index, m_parts.size() - 1);
        // Later parts shift left, so indexes held from before the removal point one part further
        // on.
        m_parts.remove(index);
    }

    public void removePart(String contentId) throws XQMessageException
    {
        m_parts.remove(indexOf(contentId));
    }

    public void removeAllParts()
    {
        m_parts.clear();
    }

    public Document getPartAsDocument(int index, boolean validate) throws XQMessageException
    {
        // Parses the content on every call, so changes to the returned Document are not stored
        // unless given back through setPartFromDocument, except when the content is itself a
        // Document, which is returned as the same object.
        return toDocument(getPart(index).getContent(), validate);
    }

    public Document getPartAsDocument(String contentId, boolean validate) throws XQMessageException
    {
        return toDocument(getPart(contentId).getContent(), validate);
    }

    public NodeInfo getPartAsNodeInfo(int index, boolean validate) throws XQMessageException
    {
        return toNodeInfo(getPartAsDocument(index, validate));
    }

    public NodeInfo getPartAsNodeInfo(String contentId, boolean validate) throws XQMessageException
    {
        return toNodeInfo(getPartAsDocument(contentId, validate));
    }

    /**
     * @return the document as Saxon's tree, for XPath and XSLT
     */
    private static NodeInfo toNodeInfo(Document document)
    {
        // A new unlicensed Saxon Processor is made on each call, and wrap keeps the DOM underneath
        // rather than copying it.
        return new Processor(false).newDocumentBuilder().wrap(document).getUnderlyingNode();
    }

    public void setPartFromDocument(int index, Document doc) throws XQMessageException
    {
        // Replaces the content with serialized text and sets the type to text/xml whatever it was
        // before; the part's content id and headers are kept.
        getPart(index).setContent(toText(doc), "text/xml");
    }

    public void setPartFromDocument(String contentId, Document doc) throws XQMessageException
    {
        getPart(contentId).setContent(toText(doc), "text/xml");
    }

    private void checkIndex(int index, int max) throws XQMessageException
    {
        if (index < 0 || index > max)
        {
            // The message quotes the current part count, so an index of 3 on a two-part message
            // reports "the message has 2".
            throw new XQMessageException("No part at index " + index + "; the message has " + m_parts.size());
        }
    }

    private int find(String contentId)
    {
        // A linear scan that returns the first match, so a duplicate content id further on is
        // never found.
        for (int i = 0; i < m_parts.size(); i++)
        {
            XQPart part = m_parts.get(i);
            if (contentId != null && part instanceof PartImpl && contentId.equals(((PartImpl)part).m_contentId))
            {
                return i;
            }
        }
        return -1;
    }

    private int indexOf(String contentId) throws XQMessageException
    {
        int index = find(contentId);
        if (index < 0)
        {
            throw new XQMessageException("No part with content id " + contentId);
        }
        return index;
    }

    static Document toDocument(Object content, boolean validate) throws XQMessageException
    {
        try
        {
            // A Document is returned as it is, without a copy, and validate is not applied to it.
            if (content instanceof Document)
            {
                return (Document)content;
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            // When validate is true, the parser checks the document against its DTD, and the
            // outcome depends on the parser's error handling.
            factory.setValidating(validate);
            DocumentBuilder builder = factory.newDocumentBuilder();
            if (content instanceof Node)
            {
                // Any other Node, such as an Element, is deep-imported as the root of a new
                // document; a node that cannot be a document's child fails here and is reported by
                // the catch.
                Document doc = builder.newDocument();
                doc.appendChild(doc.importNode((Node)content, true));
                return doc;
            }
            if (content instanceof byte[])
            {
                // Bytes are handed to the parser as a stream, so the encoding comes from the XML
                // declaration or byte order mark.
                return builder.parse(new ByteArrayInputStream((byte[])content));
            }
            // Anything else is parsed from its text; null content becomes the text "null", which
            // fails to parse and ends in XQMessageException.
            return builder.parse(new InputSource(new StringReader(String.valueOf(content))));
        }
        catch (Exception e)
        {
            throw new XQMessageException("The part is not an XML document", e);
        }
    }

    static String toText(Node node) throws XQMessageException
    {
        try
        {
            StringWriter out = new StringWriter();
            // An identity transform with the default output settings writes the node as XML text.
            TransformerFactory.newDefaultInstance().newTransformer().transform(new DOMSource(node), new StreamResult(out));
            return out.toString();
        }
        catch (Exception e)
        {
            throw new XQMessageException(e);
        }
    }

    /**
     * Headers and the list of parts are copied, and so is each part with its headers; the
     * contents themselves are shared.
     */
    @SuppressWarnings("unchecked")
    public Object clone()
    {
        try
        {
            // super.clone copies fields shallowly, so the correlation id, reply-to address and
            // visitor are shared with the copy.
            XQMessageImpl copy = (XQMessageImpl)super.clone();
            // The header map is cloned shallowly: the copy can add or remove headers
            // independently, but header values are shared objects.
            copy.m_headers = (LinkedHashMap<String,Object>)m_headers.clone();
            copy.m_sidebandProperties = (HashMap<String,Object>)m_sidebandProperties.clone();
            copy.m_parts = new ArrayList<XQPart>();
            for (XQPart part : m_parts)
            {
                // Parts that are not PartImpl are shared with the copy rather than copied.
                copy.m_parts.add(part instanceof PartImpl ? ((PartImpl)part).copy() : part);
            }
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            // A CloneNotSupportedException becomes an InternalError, so callers deal with no
            // checked exception.
            throw new InternalError(e.toString());
        }
    }

    /**
     * A clone: the sideband properties tagged on it stay off this message.
     */
    public Object protectedClone()
    {
        // Gives the same copy as clone; the copy has its own sideband map, though the property
        // values in it are shared with this message.
        return clone();
    }

    public String toString()
    {
        // Each part prints its whole content, so a message with large parts gives a long string.
        return "XQMessage[headers=" + m_headers + ", parts=" + m_parts + "]";
    }

    /**
     * A part: its content with a content type, a content id and its headers.
     */
    static class PartImpl implements XQPart, Serializable
    {
        private static final long serialVersionUID = 1L;

        private Object m_content;
        private String m_contentType;
        private String m_contentId;
        /**
         * Each part gets its own header map, so copy can fill it without sharing.
         */
        private HeaderImpl m_header = new HeaderImpl();

        public Object getContent()
        {
            return m_content;
        }

        public String getContentType()
        {
            return m_contentType;
        }

        public void setContent(Object content, String contentType)
        {
            // The content type is stored as given and never checked against the content.
            m_content = content;
            m_contentType = contentType;
        }

        public String getContentId()
        {
            return m_contentId;
        }

        public void setContentId(String contentId)
        {
            m_contentId = contentId;
        }

        public XQHeader getHeader()
        {
            return m_header;
        }

        public Object clone()
        {
            // Built by copy rather than super.clone, so the clone never shares this part's header
            // map.
            return copy();
        }

        PartImpl copy()
        {
            PartImpl copy = new PartImpl();
            // Content is shared with the original; only the header entries are copied.
            copy.setContent(m_content, m_contentType);
            copy.m_contentId = m_contentId;
            // The map field is final, so entries are copied into the new part's map instead of
            // assigning the map.
            copy.m_header.m_values.putAll(m_header.m_values);
            return copy;
        }

        public String toString()
        {
            return "XQPart[" + m_contentId + ", " + m_contentType + ", " + m_content + "]";
        }
    }

    /**
     * The headers of a part.
     */
    static class HeaderImpl implements XQHeader, Serializable
    {
        private static final long serialVersionUID = 1L;

        /**
         * Insertion order is kept, so getKeys lists names in the order they were first set.
         */
        private final Map<String,String> m_values = new LinkedHashMap<String,String>();

        public String getValue(String name)
        {
            return m_values.get(name);
        }

        public String setValue(String name, String value)
        {
            // Returns the previous value, or null when the name was not present.
            return m_values.put(name, value);
        }

        public String remove(String name)
        {
            return m_values.remove(name);
        }

        public void removeAll()
        {
            m_values.clear();
        }

        public boolean valueExists(String name)
        {
            return m_values.containsKey(name);
        }

        public Iterator<String> getKeys()
        {
            // Iterates a snapshot, so headers can be changed during the iteration.
            return new ArrayList<String>(m_values.keySet()).iterator();
        }

        public void setValues(Map values)
        {
            // Adds to the existing headers: names already present are overwritten and all others
            // are kept.
            m_values.putAll(values);
        }
    }
}
