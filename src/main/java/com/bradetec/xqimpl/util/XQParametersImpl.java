package com.bradetec.xqimpl.util;

import com.bradetec.xq.XQParameterInfo;
import com.bradetec.xq.XQParameters;
import com.bradetec.xq.XQServiceException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters by name and type: 1 a string, 2 an XML element, 3 any object. A name may be held
 * under several types at once.
 */
public class XQParametersImpl implements XQParameters
{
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
        return value == null ? null : value.toString();
    }

    public String getParameter(String name, int type, String defaultValue)
    {
        String value = getParameter(name, type);
        return value == null ? defaultValue : value;
    }

    public void setParameter(String name, int type, String value)
    {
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
        m_params.put(key(name, type), new Info(name, type, value, ref));
    }

    /**
     * @return false when the parameter is missing, else whether its value is "true"
     */
    public boolean getBooleanParameter(String name, int type)
    {
        return Boolean.parseBoolean(getParameter(name, type));
    }

    public void setBooleanParameter(String name, int type, boolean value)
    {
        setParameter(name, type, String.valueOf(value));
    }

    public int getIntParameter(String name, int type) throws XQServiceException
    {
        String value = getParameter(name, type);
        try
        {
            return Integer.parseInt(value.trim());
        }
        catch (RuntimeException e)
        {
            throw new XQServiceException("Parameter " + name + " is not an integer: " + value, e);
        }
    }

    /**
     * @return a copy holding the same values, to change without touching these
     */
    public XQParametersImpl copy()
    {
        XQParametersImpl copy = new XQParametersImpl();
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
            return m_name + "=" + m_value;
        }
    }
}
