/*
 * Holds a parameter's text and returns it as given, as UTF-8 bytes, or parsed into a DOM element
 * each time one is asked for.
 */
package com.bradetec.xqimpl.script;

import com.bradetec.xqimpl.util.DOMUtils;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Parameter value of a text; as an element, the text parsed as XML.
 */
public class StringParameterValue extends ParameterValue
{
    private final String m_value;
    private final boolean m_loadDTDs;

    public StringParameterValue(String paramName, String value, boolean loadDTDs, String baseType)
    {
        super(paramName);
        m_value = value;
        m_loadDTDs = loadDTDs;
        setBaseType(baseType);
    }

    public String getAsString()
    {
        return m_value;
    }

    public byte[] getAsByteArray()
    {
        // Null text gives null rather than an empty array.
        return m_value == null ? null : m_value.getBytes(StandardCharsets.UTF_8);
    }

    public Element getAsElement() throws ScriptEngineException
    {
        try
        {
            // Parses the text again on every call, so each caller gets the root of a separate
            // document; the DTD flag goes straight to the builder.
            return DOMUtils.getDocumentBuilder(false, m_loadDTDs).parse(new InputSource(new StringReader(m_value))).getDocumentElement();
        }
        catch (Exception e)
        {
            // Any failure, including null text, which StringReader rejects, or malformed XML,
            // becomes a code-1 exception that names the parameter.
            throw new ScriptEngineException("parameter-not-xml", new Object[] { getParamName() }, 1);
        }
    }
}
