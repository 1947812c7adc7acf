package com.bradetec.esb.expression.el;

import com.bradetec.esb.expression.model.XQMessageBulkOperation;
import com.bradetec.esb.expression.model.XQMessageHeaders;
import com.bradetec.esb.expression.model.XQMessageParts;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;

import javax.el.ELContext;
import javax.el.PropertyNotWritableException;

/**
 * Facilitates use of an XQ Message in Expressions.
 * 
 * Simple methods to retrieve or access the XQ message
 * headers or parts.
 * 
 * 
 */
public class XQMessageELResolver extends BaseELResolver
{

    /**
     * These four objects are shared by every message and every thread. The message they act on is
     * passed separately, through the ELContext.
     */
    private static final XQMessageHeaders s_msgHeaders = new XQMessageHeaders();
    private static final XQMessageParts s_msgParts = new XQMessageParts();
    /**
     * The bulk variants are built with true and are returned for the selectHeaders and selectParts
     * properties.
     */
    private static final XQMessageHeaders s_msgBulkHeaders = new XQMessageHeaders(true);
    private static final XQMessageParts s_msgBulkParts = new XQMessageParts(true);

    public XQMessageELResolver()
    {
        super();
    }

    public XQMessageELResolver(boolean readOnly)
    {
        super(readOnly);
    }

    /**
     * Support for dynamic evaluation.
     * <br>
     * {@inheritDoc}
     */
    @Override
    public Object getValue(ELContext context, Object base, Object property)
    {
        Object result = null;
        if (isResolvable(context, base, property))
        {
            if ("headers".equals(property))
            {
                result = s_msgHeaders;
            }
            else if ("parts".equals(property))
            {
                result = s_msgParts;
            }
            else if ("selectHeaders".equals(property))
            {
                result = s_msgBulkHeaders;
            }
            else if ("selectParts".equals(property))
            {
                result = s_msgBulkParts;
            }
        }
        // The message is stored before nested resolution, and it stays in the context. In an
        // expression that touches two messages, the one resolved most recently is the one later
        // lookups use.
        if (result != null)
        {
            // Remember the message for the nested resolvers.
            context.putContext(XQMessage.class, base);
            context.setPropertyResolved(true);
        }
        return result;
    }

    /**
     * Support for dynamic evaluation.
     * <br>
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
            // Only a bulk operation can be assigned to one of the four properties. Any other value
            // is rejected rather than stored.
            if (!(value instanceof XQMessageBulkOperation))
            {
                throw new PropertyNotWritableException("Property '" + property + "' cannot be set on XQMessage");
            }
            
            try
            {
                ((XQMessageBulkOperation) value)
                        .doAction((XQMessage) base);
                context.setPropertyResolved(true);
            }
            catch (XQMessageException e)
            {
                throw new PropertyNotWritableException("Failed to set " + property + " on XQMessage", e);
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
        return (base instanceof XQMessage);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected final boolean isResolvable(ELContext context, Object base, Object property)
    {
        if (isResolvable(base))
        {
            // Only these four names are claimed, so any other property on a message falls through
            // to later resolvers such as BeanELResolver.
            return "headers".equals(property) || "parts".equals(property) || "selectHeaders".equals(property) || "selectParts".equals(property);
        }
        return false;
    }
    
    /**
     * @param context must not be null
     * @return XQMessage stored in the context
     */
    public static XQMessage getMessage(ELContext context)
    {
        return (XQMessage) context.getContext(XQMessage.class);
    }
}
