package com.bradetec.xq;

/**
 * Describes one parameter: its value and, where the value lives in a file, the reference to it.
 */
public interface XQParameterInfo
{
    String getName();

    int getType();

    /**
     * @return the URL the value was read from, or null when the value was given inline
     */
    String getRef();

    Object getValueObject();
}
