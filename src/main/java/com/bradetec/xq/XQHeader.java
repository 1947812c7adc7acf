package com.bradetec.xq;

import java.util.Iterator;
import java.util.Map;

/**
 * The headers of a message part, as string values by name.
 */
public interface XQHeader
{
    String getValue(String name);

    /**
     * @return the value held before, or null
     */
    String setValue(String name, String value);

    String remove(String name);

    void removeAll();

    boolean valueExists(String name);

    Iterator<String> getKeys();

    /**
     * Sets the values of a map of names to values.
     */
    void setValues(Map values);
}
