/*
 * Holds a DOM element and serializes it again on each string or byte request, with or without an
 * XML declaration; element access returns the element itself.
 */
package com.bradetec.xqimpl.script;

import java.nio.charset.StandardCharsets;

import org.w3c.dom.Element;

/**
 * Parameter value of an XML element; its string form is the element's text.
 */
public class XMLParameterValue extends ParameterValue
{
    private final Element m_value;

    public XMLParameterValue(String paramName, Element value)
    {
        super(paramName);
        m_value = value;
    }

    public Element getAsElement()
    {
        return m_value;
    }

    public String getAsString()
    {
        return Util.getElementAsString(m_value, false);
    }

    public String getAsStringIncludeXMLHeader()
    {
        return Util.getElementAsString(m_value, true);
    }

    public byte[] getAsByteArray()
    {
        // Bytes come from the form without a declaration, encoded as UTF-8.
        return getAsString().getBytes(StandardCharsets.UTF_8);
    }

    public boolean isXML()
    {
        return true;
    }
}
