package com.bradetec.esb.process.mapping;

import com.bradetec.xq.XQServiceContext;

/**
 * The objects that one mapping shares between its rules and expressions, keyed by a class or a
 * name.
 */
public interface MappingContext
{
    /**
     * @param key a class or a name
     * @param required whether the mapping needs the object to be there
     * @return the object, or null
     */
    Object getObject(Object key, boolean required);

    void addObject(Object key, Object value);

    void removeObject(Object key);

    /**
     * @return the service context of the step being mapped, or null
     */
    XQServiceContext getServiceContext();
}
