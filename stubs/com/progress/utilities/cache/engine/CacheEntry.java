/*
 * Stand-in for the cache library of the broker's maker, which cannot be had: a value in a cache,
 * with its content type.
 */
package com.progress.utilities.cache.engine;

import java.io.Serializable;

public class CacheEntry implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final Object m_value;
    private final String m_contentType;

    CacheEntry(Object value, String contentType)
    {
        m_value = value;
        m_contentType = contentType;
    }

    public Object getValue()
    {
        return m_value;
    }

    String getContentType()
    {
        return m_contentType;
    }
}
