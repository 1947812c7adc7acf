package com.bradetec.esb.expression.el;

import com.bradetec.xqimpl.util.DOMUtils;

import de.odysseus.el.misc.TypeConverter;
import de.odysseus.el.misc.TypeConverterImpl;

import java.io.UnsupportedEncodingException;

import javax.el.ELException;

import org.w3c.dom.Element;

/**
 * Type converter extension for use with the ESB
 * <br>
 * Adds conversion from Element to other objects.
 * <br>
 *
 */
public class XMLParamTypeConverter implements TypeConverter
{

    /**
     * Converts an XML Element to the requested type.
     * @see de.odysseus.el.misc.TypeConverter#convert(java.lang.Object,
     *      java.lang.Class)
     * @throws ELException if unable to perform the coercion
     */
    @Override
    public <T> T convert(Object value, Class<T> type) throws ELException
    {
        // Values that are not Elements get null here. Only Elements are coerced.
        if (value instanceof Element)
        {
            return (T) coerceToType((Element) value, type);
        }
        return null;
    }

    /**
     * Checks for the following types and returns a coerced
     * object from the Element:<br>
     * - Same type<br>
     * - byte[]<br>
     * - String<br>
     * Otherwise, the default EL type converter is used.<br>
     * 
     * @param value object, must not be null, to coerce
     * @param type class, must not be null, which to try to coerce to
     * @return null or object of type that requested
     */
    private Object coerceToType(Element value, Class<?> type) {
        Object result = null;
        if (type.isInstance(value))
        {
            result = value;
        }
        if (type == byte[].class)
        {
            result = coerceToByteArray(value);
        }
        if (type == String.class)
        {
            result = coerceToString(value);
        }
        
        // This is reached when no branch matched, or when a byte[] or String coercion returned
        // null.
        if (result == null)
        {
            // Try the EL's rules to determine coercion to the type.
            result = TypeConverterImpl.DEFAULT.convert(value, type);
        }
        
        return result;
    }
    
    /**
     * @param value
     * @return String representing the XML tree
     */
    private String coerceToString(Element value)
    {
        return DOMUtils.getElementAsString(value, true);
    }
        
    /**
     * @param element
     * @return byte array instance of the element.
     */
    private byte[] coerceToByteArray(Element element)
    {
        try
        {
            return DOMUtils.getContent(element);
        }
        catch (UnsupportedEncodingException excp)
        {
            throw new ELException("Failed to convert Element to byte[]: ", excp);
        }
    }
}
