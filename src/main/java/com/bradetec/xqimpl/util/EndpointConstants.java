package com.bradetec.xqimpl.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Conversions for endpoints: qualities of service to numbers, and the types of configuration
 * properties to classes and their values to objects.
 */
public class EndpointConstants
{
    private static final Map<String,Class[]> PRIMITIVES = new HashMap<String,Class[]>();

    static
    {
        Class[][] pairs = { { boolean.class, Boolean.class }, { byte.class, Byte.class }, { short.class, Short.class },
            { int.class, Integer.class }, { long.class, Long.class }, { float.class, Float.class }, { double.class, Double.class },
            { char.class, Character.class } };
        for (Class[] pair : pairs)
        {
            PRIMITIVES.put(pair[0].getName(), pair);
            PRIMITIVES.put(pair[1].getName(), pair);
        }
    }

    /**
     * @return 1 for AT_LEAST_ONCE and 4 for EXACTLY_ONCE, the qualities whose messages must be
     *         acknowledged; 2 for BEST_EFFORT or any other
     */
    public static int getQoSAsInt(String qos)
    {
        return "AT_LEAST_ONCE".equals(qos) ? 1 : "EXACTLY_ONCE".equals(qos) ? 4 : 2;
    }

    /**
     * @param typeName a primitive type or its wrapper class, such as "int" or "java.lang.Integer"
     * @return the primitive and the wrapper class, or null for any other type
     */
    public static Class[] NameToClassMap(String typeName)
    {
        return PRIMITIVES.get(typeName);
    }

    /**
     * @return the value as an object of the type: the string itself, a wrapper of a primitive
     *         parsed from it, or an object built from it by the type's String constructor
     */
    public static Object StringToObject(String value, Class type) throws Exception
    {
        Class[] pair = PRIMITIVES.get(type.getName());
        if (pair == null)
        {
            return type == String.class ? value : type.getConstructor(String.class).newInstance(value);
        }
        if (pair[1] == Character.class)
        {
            return value.charAt(0);
        }
        return pair[1].getMethod("valueOf", String.class).invoke(null, value.trim());
    }
}
