package com.bradetec.esb.expression.el;

import com.bradetec.xq.XQHeader;

import javax.el.ELContext;
import javax.el.PropertyNotWritableException;

/**
 * Collection of resolver properties to retrieve headers from a part.
 * <br>
 * Headers are treated as String-String values.
 * <br>
 * Expected usage to retrieve the value:
 * <ul><li>
 * Resolve an XQHeader base object</li>
 * <li>
 * Use a String-constant for the header name</li></ul>
 *
 */
public class XQPartHeaderELResolver extends BaseELResolver
{

    public XQPartHeaderELResolver()
    {
        super();
    }

    public XQPartHeaderELResolver(boolean readOnly)
    {
        super(readOnly);
    }
    
    /**
     * Headers are always String-valued.
     * 
     * @see javax.el.ELResolver#getCommonPropertyType(javax.el.ELContext,
     *      java.lang.Object)
     */
    @Override
    public Class<?> getCommonPropertyType(ELContext context, Object base)
    {
        // This is consistent with getType, which reports String for every resolvable header.
        return isResolvable(base) ? String.class : null;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Class<?> getType(ELContext context, Object base, Object property)
    {
        if (isResolvable(context, base, property))
        {
            // Marking the property resolved here stops later resolvers from answering getType for
            // XQHeader bases.
            context.setPropertyResolved(true);
            return String.class;
        }
        return null;
    }

    /**
     * Reads the header value from the base XQHeader.
     * <br>
     * {@inheritDoc}
     */
    public Object getValue(ELContext context, Object base, Object property)
    {
        Object result = null;
        if (isResolvable(context, base, property))
        {
            XQHeader headers = (XQHeader) base;
            String key = (String) property;
            // A missing header still counts as resolved, with a null value.
            result = headers.getValue(key);
            // Found!
            context.setPropertyResolved(true);
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setValue(ELContext context, Object base, Object property, Object value)
    {
        if (isResolvable(context, base, property))
        {
            if (readOnly)
            {
                throw new PropertyNotWritableException("Resolver is read-only.");
            }
            XQHeader headers = (XQHeader) base;
            String key = (String) property;
            // Values are cast to String, so assigning any other type throws ClassCastException.
            headers.setValue(key, (String) value);
            // Found!
            context.setPropertyResolved(true);
        }
    }

    /**
     * Check to determine if we can support the base object.
     * (Note that we aren't necessarily checking resource availability.)
     * 
     * @param base base object.
     * @return true so long as this type is supported
     */
    @Override
    protected boolean isResolvable(Object base)
    {
        return ( base instanceof XQHeader);
    }
}
