/*
 * Keeps parameters in one insertion-ordered map keyed by type and name, each value wrapped in an
 * immutable Info with an optional source URL. Typed getters read the value through getParameter
 * and parse it, and the listing methods filter the map's entries by type. Setting a name and type
 * again replaces the entry but keeps its first position in the order.
 */
package com.bradetec.xqimpl.util;

import com.bradetec.xq.XQParameterInfo;
import com.bradetec.xq.XQParameters;
import com.bradetec.xq.XQServiceException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parameters by name and type: 1 a string, 2 an XML element, 3 any object. A name may be held
 * under several types at once.
 */
public class XQParametersImpl implements XQParameters
{
    /**
     * Keys come from key(), so the same name under types 1 and 2 gives two separate entries.
     */
    private final Map<String,Info> m_params = new LinkedHashMap<String,Info>();

    public XQParametersImpl()
    {
    }

    public boolean containsParameter(String name, int type)
    {
        return m_params.containsKey(key(name, type));
    }

    /**
     * @return the value as a string: a plain value as it is, any other value by its toString
     */
    public String getParameter(String name, int type)
    {
        Object value = getParameterObject(name, type);
        // Null both when the parameter is missing and when it was set to null.
        return value == null ? null : value.toString();
    }

    public String getParameter(String name, int type, String defaultValue)
    {
        String value = getParameter(name, type);
        return value == null ? defaultValue : value;
    }

    public void setParameter(String name, int type, String value)
    {
        // The string is stored as an object, and the type is not checked against the value.
        setParameterObject(name, type, value);
    }

    public Object getParameterObject(String name, int type)
    {
        Info info = m_params.get(key(name, type));
        return info == null ? null : info.m_value;
    }

    public void setParameterObject(String name, int type, Object value)
    {
        setInfo(name, type, value, null);
    }

    /**
     * Sets a parameter whose value was read from the URL ref.
     */
    public void setInfo(String name, int type, Object value, String ref)
    {
        // Replaces any earlier Info for the same name and type. The ref is null when the value
        // came through setParameterObject.
        m_params.put(key(name, type), new Info(name, type, value, ref));
    }

    /**
     * @return false when the parameter is missing, else whether its value is "true"
     */
    public boolean getBooleanParameter(String name, int type)
    {
        // parseBoolean ignores case, so "TRUE" gives true, while any other text, or null, gives
        // false.
        return Boolean.parseBoolean(getParameter(name, type));
    }

    public void setBooleanParameter(String name, int type, boolean value)
    {
        setParameter(name, type, String.valueOf(value));
    }

    public int getIntParameter(String name, int type) throws XQServiceException
    {
        return number(name, type, Integer::valueOf);
    }

    public short getShortParameter(String name, int type) throws XQServiceException
    {
        return number(name, type, Short::valueOf);
    }

    public long getLongParameter(String name, int type) throws XQServiceException
    {
        return number(name, type, Long::valueOf);
    }

    public double getDoubleParameter(String name, int type) throws XQServiceException
    {
        return number(name, type, Double::valueOf);
    }

    public float getFloatParameter(String name, int type) throws XQServiceException
    {
        return number(name, type, Float::valueOf);
    }

    public byte getByteParameter(String name, int type) throws XQServiceException
    {
        return number(name, type, Byte::valueOf);
    }

    private <T> T number(String name, int type, java.util.function.Function<String,T> parser) throws XQServiceException
    {
        String value = getParameter(name, type);
        try
        {
            // Surrounding spaces are trimmed, so " 42 " gives 42. A missing value throws
            // NullPointerException on trim and an out-of-range one such as "300" for a byte throws
            // NumberFormatException. Both are wrapped as XQServiceException.
            return parser.apply(value.trim());
        }
        catch (RuntimeException e)
        {
            throw new XQServiceException("Parameter " + name + " is not a number of that kind: " + value, e);
        }
    }

    public Object getParameterObject(String name, int type, Object defaultValue)
    {
        Object value = getParameterObject(name, type);
        return value == null ? defaultValue : value;
    }

    public Iterator getNames(int type)
    {
        List<String> names = new ArrayList<String>();
        for (Info info : m_params.values())
        {
            if (info.m_type == type)
            {
                names.add(info.m_name);
            }
        }
        // The iterator runs over a fresh list, so later sets don't change it, and its remove
        // touches only that list.
        return names.iterator();
    }

    public Iterator getAllInfo(int type)
    {
        List<XQParameterInfo> infos = new ArrayList<XQParameterInfo>();
        for (Info info : m_params.values())
        {
            if (info.m_type == type)
            {
                infos.add(info);
            }
        }
        return infos.iterator();
    }

    public Map getAllInfo()
    {
        // The copy is keyed by the internal "type:name" keys, not by plain names, and changing it
        // leaves the parameters as they are.
        return new LinkedHashMap<String,XQParameterInfo>(m_params);
    }

    /**
     * @return a copy holding the same values, to change without touching these
     */
    public XQParametersImpl copy()
    {
        XQParametersImpl copy = new XQParametersImpl();
        // Info objects are immutable and so can be shared. The value objects themselves are shared
        // too, so changing a mutable value such as an Element shows in both.
        copy.m_params.putAll(m_params);
        return copy;
    }

    public XQParameterInfo getInfo(String name, int type)
    {
        return m_params.get(key(name, type));
    }

    public String toString()
    {
        return m_params.values().toString();
    }

    private static String key(String name, int type)
    {
        // For example, name "a:b" with type 1 gives "1:a:b". The numeric prefix ends at the first
        // colon, so names that contain colons cannot clash.
        return type + ":" + name;
    }

    private static class Info implements XQParameterInfo
    {
        private final String m_name;
        private final int m_type;
        private final Object m_value;
        private final String m_ref;

        Info(String name, int type, Object value, String ref)
        {
            m_name = name;
            m_type = type;
            m_value = value;
            m_ref = ref;
        }

        public String getName()
        {
            return m_name;
        }

        public int getType()
        {
            return m_type;
        }

        public String getRef()
        {
            return m_ref;
        }

        public Object getValueObject()
        {
            return m_value;
        }

        public String toString()
        {
            // Makes the outer toString read like "[host=localhost, port=80]".
            return m_name + "=" + m_value;
        }
    }
}
