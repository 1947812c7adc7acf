/*
 * Gives an XmlBeans simple value as its lexical text or as that text's UTF-8 bytes; it has no
 * element form.
 */
package com.bradetec.xqimpl.script;

import java.nio.charset.StandardCharsets;

import org.apache.xmlbeans.XmlAnySimpleType;
import org.w3c.dom.Element;

/**
 * Parameter value of an XmlBeans simple value; its string form is the value's lexical form.
 */
public class XMLBeanParameterValue extends ParameterValue
{
    private final XmlAnySimpleType m_value;

    public XMLBeanParameterValue(String paramName, XmlAnySimpleType value)
    {
        super(paramName);
        m_value = value;
    }

    public String getAsString()
    {
        return m_value.getStringValue();
    }

    public byte[] getAsByteArray()
    {
        return getAsString().getBytes(StandardCharsets.UTF_8);
    }

    public Element getAsElement() throws ScriptEngineException
    {
        // Like the byte-array value, a simple value cannot be an element, and that mismatch fails
        // with code 2.
        throw new ScriptEngineException("simple-value-element-mismatch", 2);
    }
}
