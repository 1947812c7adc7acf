package com.bradetec.xqimpl.util;

import com.bradetec.xqimpl.util.log.XQLogImpl;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Static helpers for DOM trees.
 */
public class DOMUtils
{
    private DOMUtils()
    {
    }

    /**
     * @return a new empty document of a namespace-aware builder
     */
    public static Document createDocument()
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try
        {
            return factory.newDocumentBuilder().newDocument();
        }
        catch (ParserConfigurationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return a new namespace-aware, non-validating document builder
     */
    public static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException
    {
        return getDocumentBuilder(false);
    }

    /**
     * @param validating whether documents are validated against their DTD; what does not
     *        validate is logged, and only what is not well formed fails
     * @return a new namespace-aware document builder
     */
    public static DocumentBuilder getDocumentBuilder(boolean validating) throws ParserConfigurationException
    {
        return getDocumentBuilder(validating, validating);
    }

    /**
     * @param loadDTDs whether external DTDs are read
     * @see #getDocumentBuilder(boolean)
     */
    public static DocumentBuilder getDocumentBuilder(boolean validating, boolean loadDTDs) throws ParserConfigurationException
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setValidating(validating);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", loadDTDs);
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setErrorHandler(new DefaultHandler()
        {
            public void warning(SAXParseException e)
            {
                XQLogImpl.getInstance().logDebug(e);
            }

            public void error(SAXParseException e)
            {
                XQLogImpl.getInstance().logDebug(e);
            }

            public void fatalError(SAXParseException e) throws SAXParseException
            {
                throw e;
            }
        });
        return builder;
    }

    /**
     * @return the first element of the name below the element, or null
     */
    public static Element getElementByTagName(Element element, String tagName)
    {
        NodeList elements = element.getElementsByTagName(tagName);
        return elements.getLength() == 0 ? null : (Element)elements.item(0);
    }

    /**
     * @return the child elements of the element that have the name
     */
    public static List getImmediateChildElementsByName(Element element, String name)
    {
        List<Element> children = new ArrayList<>();
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName()))
            {
                children.add((Element)child);
            }
        }
        return children;
    }

    /**
     * @return the first child element of the element that has the name, or null
     */
    public static Element getImmediateChildElementByName(Element element, String name)
    {
        List children = getImmediateChildElementsByName(element, name);
        return children.isEmpty() ? null : (Element)children.get(0);
    }

    /**
     * @return the first child element of the element, or null
     */
    public static Element getFirstChildElement(Element element)
    {
        return (Element)getFirstChildOfType(element, Node.ELEMENT_NODE);
    }

    /**
     * @return the first child of the node of the node type, or null
     */
    public static Node getFirstChildOfType(Node node, short nodeType)
    {
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child.getNodeType() == nodeType)
            {
                return child;
            }
        }
        return null;
    }

    /**
     * @return the trimmed text of the first element of the name below the element, or null
     */
    public static String getFirstTextValueOfChild(Element element, String tagName)
    {
        Element child = getElementByTagName(element, tagName);
        return child == null ? null : child.getTextContent().trim();
    }

    /**
     * @return the text with the characters escaped that can't stand in a quoted attribute value
     */
    public static String escapeAttribute(String value)
    {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    /**
     * Writes the node as XML text, without a declaration.
     */
    public static void serializeNodeToWriter(Node node, Writer writer)
    {
        try
        {
            Transformer transformer = TransformerFactory.newDefaultInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(new DOMSource(node), new StreamResult(writer));
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @param omitXMLDeclaration true to leave out the leading &lt;?xml ...?&gt; declaration
     * @return the element and its content as XML text, written by the JDK's own serializer
     *         whatever other XSLT processor the class path has
     */
    public static String getElementAsString(Element element, boolean omitXMLDeclaration)
    {
        try
        {
            Transformer transformer = TransformerFactory.newDefaultInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omitXMLDeclaration ? "yes" : "no");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(element), new StreamResult(out));
            return out.toString();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the element as an XML document in UTF-8
     */
    public static byte[] getContent(Element element) throws UnsupportedEncodingException
    {
        return getElementAsString(element, false).getBytes("UTF-8");
    }
}
