package com.bradetec.xqimpl.util;

import java.lang.reflect.Array;

/**
 * Static helpers for classes and arrays.
 */
public class ClassUtils {

    private ClassUtils() {
    }

    /**
     * Makes a shallow copy of an array of any type, keeping its runtime component type, so the
     * result may be cast back to the type of the argument.
     *
     * @param array the array to copy (primitive or object array), or null
     * @return the copy, or null when array is null
     */
    @SuppressWarnings("unchecked")
    public static <A> A arrayCopy(A array) {
        if (array == null)
            return null;
        int length = Array.getLength(array);
        A copy = (A)Array.newInstance(array.getClass().getComponentType(), length);
        System.arraycopy(array, 0, copy, 0, length);
        return copy;
    }
}
