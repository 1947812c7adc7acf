/*
 * Keeps a parameter's bytes, either as given or decoded from base64 text, and returns them as raw
 * bytes or as base64 text again; it has no element form.
 */
package com.bradetec.xqimpl.script;

import java.util.Base64;

import org.w3c.dom.Element;

/**
 * Parameter value holding raw bytes, whose string form is base64 text. It is never XML, and
 * getAsElement always throws.
 */
public class Base64ByteArrayParameterValue extends ParameterValue
{
    private final byte[] m_byteArrayValue;

    public Base64ByteArrayParameterValue(String paramName, byte[] value)
    {
        super(paramName);
        m_byteArrayValue = value;
    }

    public Base64ByteArrayParameterValue(String paramName, String value) throws ScriptEngineException
    {
        super(paramName);
        try
        {
            // The MIME decoder skips line breaks and other characters outside the base64 alphabet,
            // so wrapped text decodes; null text leaves the bytes null.
            m_byteArrayValue = value == null ? null : Base64.getMimeDecoder().decode(value);
        }
        catch (IllegalArgumentException e)
        {
            throw new ScriptEngineException("parameter-not-base64-encoded", new Object[] { paramName }, 1);
        }
    }

    public byte[] getAsByteArray()
    {
        return m_byteArrayValue;
    }

    public String getAsString()
    {
        // Encodes without line breaks, so wrapped input comes back on one line, e.g. "QUJD"
        // decodes to the three bytes of "ABC" and encodes back to "QUJD"; null bytes give an empty
        // string.
        return m_byteArrayValue == null ? "" : Base64.getEncoder().encodeToString(m_byteArrayValue);
    }

    public Element getAsElement() throws ScriptEngineException
    {
        throw new ScriptEngineException("byte-array-element-mismatch", 2);
    }

    public boolean isByteArray()
    {
        return true;
    }
}
