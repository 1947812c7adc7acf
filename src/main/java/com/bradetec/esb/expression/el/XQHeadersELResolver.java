package com.bradetec.esb.expression.el;

import com.bradetec.esb.expression.model.XQMessageHeaders;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;

import javax.el.ELContext;
import javax.el.PropertyNotFoundException;
import javax.el.PropertyNotWritableException;

/**
 * Collection of resolver properties to retrieve headers from a message.
 * <br>
 * Headers are treated as String-keyed values.
 *
 */
public class XQHeadersELResolver extends BaseELResolver
{

    /**
     * We defer the supported object to a method since this EL injects
     * the XQMessageHeaders for the contextual message.
     * 
     * @see javax.el.ELResolver#getCommonPropertyType(javax.el.ELContext,
     *      java.lang.Object)
     */
    @Override
    public Class<?> getCommonPropertyType(ELContext context, Object base)
    {
        // Header keys are Strings, so that is reported as the common property type for any
        // XQMessageHeaders base.
        return isResolvable(base) ? String.class : null;
    }

    /**
     * Reads the header from the message stored in the context.
     * <br>
     * {@inheritDoc}
     */
    public Object getValue(ELContext context, Object base, Object property)
    {
        Object result = null;
        // The headers base is shared by all messages. The message comes from the context, where
        // XQMessageELResolver put it while resolving the headers property.
        if (isResolvable(context, base, property))
        {
            try
            {
                XQMessageHeaders headers = (XQMessageHeaders) base;
                XQMessage msg = XQMessageELResolver.getMessage(context);
                // A property that is not a String fails with ClassCastException, not an EL
                // exception.
                String key = (String) property;
                result = headers.get(msg, key);
                // Found!
                context.setPropertyResolved(true);
            }
            catch (XQMessageException excp)
            {
                throw new PropertyNotFoundException("Failed to get XQMessage header: " + property, excp);
            }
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
            // The read-only check runs only once the base is known to be headers, so other bases
            // still fall through unchanged.
            if (readOnly)
            {
                throw new PropertyNotWritableException("Resolver is read-only.");
            }
            try
            {
                XQMessageHeaders headers = (XQMessageHeaders) base;
                XQMessage msg = XQMessageELResolver.getMessage(context);
                String key = (String) property;
                headers.put(msg, key, value);
                // Found!
                context.setPropertyResolved(true);
            }
            catch (XQMessageException excp)
            {
                throw new PropertyNotWritableException("Failed to set header: " + property, excp);
            }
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
    protected final boolean isResolvable(Object base)
    {
        return (base instanceof XQMessageHeaders);
    }
}
