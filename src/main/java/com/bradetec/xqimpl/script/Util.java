package com.bradetec.xqimpl.script;

import java.io.IOException;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

/**
 * Text helpers of the script engine and the services.
 */
public class Util {

    /**
     * @param encoding the charset of the bytes, or null for UTF-8
     */
    public static String createStringFromByteArray(byte[] bytes, String encoding) throws IOException {
        return new String(bytes, encoding == null ? "UTF-8" : encoding);
    }

    /**
     * Serializes an element with its content and the namespace declarations it needs.
     * @param withXmlDeclaration whether the text starts with an XML declaration
     */
    public static String getElementAsString(Element element, boolean withXmlDeclaration) throws TransformerException {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, withXmlDeclaration ? "no" : "yes");
        StringWriter out = new StringWriter();
        transformer.transform(new DOMSource(element), new StreamResult(out));
        return out.toString();
    }
}
