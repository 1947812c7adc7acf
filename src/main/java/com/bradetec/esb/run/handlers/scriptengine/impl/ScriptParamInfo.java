/*
 * Describes one script variable as an immutable, serializable pair of name and direction, fit for
 * use as a map key or set element.
 */
package com.bradetec.esb.run.handlers.scriptengine.impl;

import java.io.Serializable;
import java.util.Objects;

/**
 * A variable of a script: its name and direction, such as "in" or "out".
 */
public class ScriptParamInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String m_name;
    private final String m_direction;

    public ScriptParamInfo(String name, String direction)
    {
        m_name = name;
        m_direction = direction;
    }

    public String getParameterName()
    {
        return m_name;
    }

    public String getParameterDirection()
    {
        return m_direction;
    }

    public boolean equals(Object o)
    {
        // Two infos are equal only when both name and direction match, nulls included; ("x", "in")
        // differs from ("x", "out").
        return o instanceof ScriptParamInfo && Objects.equals(m_name, ((ScriptParamInfo)o).m_name)
            && Objects.equals(m_direction, ((ScriptParamInfo)o).m_direction);
    }

    /**
     * Hashes the same two fields that equals compares, so equal infos give equal hashes.
     */
    public int hashCode()
    {
        return Objects.hash(m_name, m_direction);
    }
}
