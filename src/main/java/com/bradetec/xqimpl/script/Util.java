package com.bradetec.xqimpl.script;

import com.bradetec.xqimpl.util.DOMUtils;

import java.io.IOException;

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
    public static String getElementAsString(Element element, boolean withXmlDeclaration) {
        return DOMUtils.getElementAsString(element, !withXmlDeclaration);
    }
}
