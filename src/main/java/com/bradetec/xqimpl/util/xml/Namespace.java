package com.bradetec.xqimpl.util.xml;

/**
 * An XML namespace that the rules of a message mapper declare, by its prefix.
 */
public class Namespace
{
    private final String m_prefix;
    private final String m_uri;

    public Namespace(String prefix, String uri)
    {
        m_prefix = prefix;
        m_uri = uri;
    }

    public String getPrefix()
    {
        return m_prefix;
    }

    public String getURI()
    {
        return m_uri;
    }
}
