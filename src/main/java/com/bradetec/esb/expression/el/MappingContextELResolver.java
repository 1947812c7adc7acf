/*
 * Lets EL expressions read and write the named objects of a MappingContext base; a resolver built
 * read-only still reads but refuses every write.
 */
package com.bradetec.esb.expression.el;

import com.bradetec.esb.process.mapping.MappingContext;

import javax.el.ELContext;
import javax.el.PropertyNotWritableException;

/**
 * Reads and writes the objects of a mapping context by name, as in
 * ${mapctx.sourceCursorIndex}.
 */
public class MappingContextELResolver extends BaseELResolver
{
    /**
     * readOnly goes to the base class, which exposes the readOnly field that setValue checks.
     */
    public MappingContextELResolver(boolean readOnly)
    {
        super(readOnly);
    }

    @Override
    public Object getValue(ELContext context, Object base, Object property)
    {
        if (isResolvable(context, base, property))
        {
            context.setPropertyResolved(true);
            return ((MappingContext) base).getObject(property, false);
        }
        return null;
    }

    @Override
    public void setValue(ELContext context, Object base, Object property, Object value)
    {
        if (isResolvable(context, base, property))
        {
            // The check comes before addObject, so a read-only resolver throws
            // PropertyNotWritableException without changing the mapping context or marking the
            // property resolved.
            if (readOnly)
            {
                throw new PropertyNotWritableException("Resolver is read-only.");
            }
            ((MappingContext) base).addObject(property, value);
            context.setPropertyResolved(true);
        }
    }

    @Override
    protected boolean isResolvable(Object base)
    {
        return base instanceof MappingContext;
    }
}
