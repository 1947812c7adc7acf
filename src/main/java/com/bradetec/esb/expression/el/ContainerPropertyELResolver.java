package com.bradetec.esb.expression.el;

import com.bradetec.xqimpl.config.XQConfigManager;

import javax.el.ELContext;

/**
 * Reads the container's properties through the root "container", which holds the container's
 * configuration, as in ${container['name']}: they are the attributes of the configuration's
 * root element. They cannot be written.
 */
public class ContainerPropertyELResolver extends BaseELResolver
{
    @Override
    public Object getValue(ELContext context, Object base, Object property)
    {
        if (isResolvable(context, base, property))
        {
            context.setPropertyResolved(true);
            return ((XQConfigManager) base).getAttribute(String.valueOf(property));
        }
        return null;
    }

    @Override
    protected boolean isResolvable(Object base)
    {
        return base instanceof XQConfigManager;
    }
}
