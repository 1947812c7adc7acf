package com.bradetec.esb.itinerary.mapping;

import com.bradetec.esb.process.mapping.MappingContext;
import com.bradetec.esb.process.mapping.MappingException;
import com.bradetec.xq.XQServiceContext;

import java.util.HashMap;
import java.util.Map;

/**
 * The objects of the mapping of one step, for one message.
 */
public class DefaultMappingContext implements MappingContext
{
    private final Map<Object,Object> m_objects = new HashMap<Object,Object>();

    /**
     * @throws MappingException when a required object is not there
     */
    public Object getObject(Object key, boolean required)
    {
        Object value = m_objects.get(key);
        if (value == null && required)
        {
            throw new MappingException("The mapping has no " + key);
        }
        return value;
    }

    public void addObject(Object key, Object value)
    {
        m_objects.put(key, value);
    }

    public void removeObject(Object key)
    {
        m_objects.remove(key);
    }

    /**
     * @return null: a step's mapping runs outside the service context
     */
    public XQServiceContext getServiceContext()
    {
        return null;
    }
}
