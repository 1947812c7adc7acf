/*
 * Stand-in for the cache library of the broker's maker, which cannot be had: the key of a cache
 * entry, a value in a context (null for none).
 */
package com.progress.utilities.cache.engine;

import java.io.Serializable;
import java.util.Objects;

public class CacheKey implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String m_value;
    private final String m_context;

    public CacheKey(String value, String context)
    {
        m_value = value;
        m_context = context;
    }

    /**
     * @return whether the key has a value that is not empty
     */
    public boolean isValid()
    {
        return m_value != null && m_value.length() > 0;
    }

    public boolean equals(Object o)
    {
        return o instanceof CacheKey && Objects.equals(m_value, ((CacheKey)o).m_value) && Objects.equals(m_context, ((CacheKey)o).m_context);
    }

    public int hashCode()
    {
        return Objects.hash(m_value, m_context);
    }

    public String toString()
    {
        return m_context + "/" + m_value;
    }
}
