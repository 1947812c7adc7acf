/*
 * Resolves the parts of the message that XQMessageELResolver stored in the EL context, using an
 * XQMessageParts object as the base. Reads select a part by numeric index or by string key. Writes
 * convert the assigned value to an XQPart with a shared XQPartConverter and then add or put it.
 * The property of a write can be an index, a key, or an XQPartProperties carrying a content type,
 * a content ID and an optional index. A successful read records its property in the context under
 * the XQPartELResolver key for the resolver that handles the returned part.
 */
package com.bradetec.esb.expression.el;

import com.bradetec.esb.expression.model.XQMessageParts;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQPart;

import javax.el.ELContext;
import javax.el.ELException;
import javax.el.PropertyNotWritableException;

/**
 * Resolve message parts.
 *
 * Retrieve the XQ message parts or add new parts to
 * the current message.
 * 
 */
public class XQPartsELResolver extends BaseELResolver
{

    /**
     * One converter shared by every instance of this resolver.
     */
    private static final XQPartConverter CONVERTER = new XQPartConverter();
    
    public XQPartsELResolver()
    {
        super();
    }

    public XQPartsELResolver(boolean readOnly)
    {
        super(readOnly);
    }
    
    @Override
    public Object getValue(ELContext context, Object base, Object property)
    {
        Object result = null;
        // Unlike setValue, this checks only the base type, so every property on an XQMessageParts
        // base is handled here. A property that is neither a Number nor a String throws instead of
        // being left to later resolvers.
        if (isResolvable(base))
        {
            XQMessageParts parts = (XQMessageParts) base;
            // Relies on the message having been resolved earlier in the same expression, as in
            // msg.parts[0]; otherwise msg is null.
            XQMessage msg = XQMessageELResolver.getMessage(context);
            
            try
            {
                if (property instanceof Number)
                {
                    // intValue truncates, so a property of 1.7 selects index 1.
                    result = parts.get(msg, ((Number) property).intValue());
                }
                else if (property instanceof String)
                {
                    result = parts.get(msg, (String) property);
                }
                else
                {
                    throw new ELException("Failed to get part: " + property + " ");
                }
            }
            catch (XQMessageException excp)
            {
                throw new ELException("Failed to get part: " + property, excp);
            }
        }
        
        // A null part leaves the property unresolved so later resolvers get a turn. On success the
        // key or index is stored, so the part resolver can see what produced the part.
        if (result != null)
        {
            context.setPropertyResolved(true);
            context.putContext(XQPartELResolver.class, property);
        }
        return result;
    }
    
    /**
     * Support for adding a new part to the current message.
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
            
            XQMessageParts parts = (XQMessageParts) base;
            XQMessage msg = XQMessageELResolver.getMessage(context);
            
            try
            {
                // A null value changes nothing but is still marked resolved, so assigning null is
                // a no-op.
                if (value != null)
                {
                    if (property instanceof Number)
                    {
                        // An index inserts at that position through add, while a String key below
                        // replaces through put; a null content type leaves the choice to the
                        // converter.
                        parts.add(msg, ((Number) property).intValue(), convertToPart(value, null));
                    }
                    else if (property instanceof String)
                    {
                        parts.put(msg, (String) property, convertToPart(value, null));
                    }
                    else if (property instanceof XQMessageParts.XQPartProperties)
                    {
                        XQMessageParts.XQPartProperties props = (XQMessageParts.XQPartProperties) property;
                        XQPart part = convertToPart(value, props.contentType);
                        // The content ID is set before the part is inserted, so the message never
                        // holds the part without it.
                        if (props.isContentIDDefined())
                        {
                            part.setContentId(props.contentId);
                        }
                        if (props.hasIndex())
                        {
                            parts.add(msg, props.index, part);
                        }
                        else
                        {
                            // Without an index the part is appended.
                            parts.add(msg, part);
                        }
                    }
                    else
                    {
                        // Unsupported property type: leave unresolved.
                        return;
                    }
                }
                // Reached for a null value and for the three handled property types only;
                // unsupported types have already returned unresolved.
                context.setPropertyResolved(true);
            }
            catch (XQMessageException excp)
            {
                throw new PropertyNotWritableException("Failed to set part: " + property, excp);
            }
        }
    }

    /**
     * Converts the value to a part using the type converter.
     * <br>
     * @param value
     * @param contentType
     * @return
     */
    private XQPart convertToPart(Object value, String contentType)
    {
        // The content type is null for plain index or key writes and comes from XQPartProperties
        // otherwise.
        return CONVERTER.convert(value, XQPart.class, contentType);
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
        return (base instanceof XQMessageParts);
    }
}
