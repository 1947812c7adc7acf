package com.bradetec.xqimpl.common;

import com.bradetec.xq.XQAddress;

import java.io.Serializable;

/**
 * An address by name and type: 0 endpoint, 1 service, 2 process, 3 reply-to, 4 an expression (its name);
 * for a process, the step it is entered at. Its string form is {@code XQ<TYPE>"name=<name>[, step=<step>]"}.
 */
public class XQAbstractAddressImpl implements XQAddress, Serializable
{
    private static final long serialVersionUID = 1L;

    private static final String[] TYPES = { "ENDPOINT", "SERVICE", "PROCESS", "REPLY_TO", "EXPRESSION" };

    protected String m_name;
    protected int m_type;
    protected String m_stepName;

    public XQAbstractAddressImpl(String name, int type)
    {
        this(name, type, null);
    }

    public XQAbstractAddressImpl(String name, int type, String stepName)
    {
        m_name = name;
        m_type = type;
        m_stepName = stepName;
    }

    /**
     * @param typeName "ENDPOINT", "SERVICE", "PROCESS", "REPLY_TO" or "EXPRESSION", in any case
     * @throws IllegalArgumentException for any other name
     */
    public static int getTypeAsInt(String typeName)
    {
        for (int i = 0; i < TYPES.length; i++)
        {
            if (TYPES[i].equalsIgnoreCase(typeName))
            {
                return i;
            }
        }
        throw new IllegalArgumentException("Unknown address type " + typeName);
    }

    public String getName()
    {
        return m_name;
    }

    public int getType()
    {
        return m_type;
    }

    /**
     * @return the name of the type, as getTypeAsInt reads it
     */
    public String getTypeAsString()
    {
        return TYPES[m_type];
    }

    /**
     * @return whether the address names the same thing, with the same type, whatever its step
     */
    public boolean relaxedEquals(XQAddress address)
    {
        return address != null && m_type == address.getType() && equal(m_name, address.getName());
    }

    public String getStepName()
    {
        return m_stepName;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof XQAbstractAddressImpl))
        {
            return false;
        }
        XQAbstractAddressImpl a = (XQAbstractAddressImpl)o;
        return m_type == a.m_type && equal(m_name, a.m_name) && equal(m_stepName, a.m_stepName);
    }

    private static boolean equal(String a, String b)
    {
        return a == null ? b == null : a.equals(b);
    }

    public int hashCode()
    {
        return (m_name == null ? 0 : m_name.hashCode()) * 31 + m_type;
    }

    public String toString()
    {
        return "XQ" + (m_type >= 0 && m_type < TYPES.length ? TYPES[m_type] : String.valueOf(m_type)) + "\"name=" + m_name + (m_stepName == null ? "" : ", step=" + m_stepName) + "\"";
    }
}
