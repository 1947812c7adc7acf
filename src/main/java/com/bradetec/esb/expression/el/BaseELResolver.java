package com.bradetec.esb.expression.el;

import com.bradetec.xq.XQLog;
import com.bradetec.xqimpl.util.log.XQLogImpl;

import java.beans.FeatureDescriptor;
import java.util.Iterator;

import javax.el.ELContext;
import javax.el.ELResolver;
import javax.el.PropertyNotWritableException;

/**
 * Base of the bus resolvers: each one claims the bases that isResolvable accepts and leaves
 * every other base to the resolvers after it.
 */
public abstract class BaseELResolver extends ELResolver
{
    protected static final XQLog s_log = XQLogImpl.getCategoryLog(32768);

    protected final boolean readOnly;

    protected BaseELResolver()
    {
        this(false);
    }

    protected BaseELResolver(boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    /**
     * @param base base object
     * @return true so long as this type of base is supported
     */
    protected abstract boolean isResolvable(Object base);

    /**
     * @return whether this resolver handles the property on the base; by default any property of
     *         a supported base
     */
    protected boolean isResolvable(ELContext context, Object base, Object property)
    {
        return isResolvable(base);
    }

    @Override
    public Class<?> getCommonPropertyType(ELContext context, Object base)
    {
        return isResolvable(base) ? Object.class : null;
    }

    @Override
    public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext context, Object base)
    {
        return null;
    }

    /**
     * Claims the property, so that an assignment is not refused by a later resolver.
     * <br>
     * {@inheritDoc}
     */
    @Override
    public Class<?> getType(ELContext context, Object base, Object property)
    {
        if (isResolvable(context, base, property))
        {
            context.setPropertyResolved(true);
            return Object.class;
        }
        return null;
    }

    @Override
    public boolean isReadOnly(ELContext context, Object base, Object property)
    {
        if (isResolvable(context, base, property))
        {
            context.setPropertyResolved(true);
            return readOnly;
        }
        return false;
    }

    /**
     * Refuses the assignment; resolvers whose values can be written override this.
     * <br>
     * {@inheritDoc}
     */
    @Override
    public void setValue(ELContext context, Object base, Object property, Object value)
    {
        if (isResolvable(context, base, property))
        {
            throw new PropertyNotWritableException("Property '" + property + "' cannot be set");
        }
    }
}
