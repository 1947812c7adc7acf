package com.bradetec.esb.expression.el;

import javax.el.ELContext;

/**
 * Reads and writes system properties through the root "system", which holds
 * System.getProperties(), as in ${system['user.home']}. Values are written as strings.
 */
public class SystemPropertyELResolver extends BaseELResolver
{
    @Override
    public Object getValue(ELContext context, Object base, Object property)
    {
        if (isResolvable(context, base, property))
        {
            context.setPropertyResolved(true);
            return System.getProperty(String.valueOf(property));
        }
        return null;
    }

    @Override
    public void setValue(ELContext context, Object base, Object property, Object value)
    {
        if (isResolvable(context, base, property))
        {
            System.setProperty(String.valueOf(property), String.valueOf(value));
            context.setPropertyResolved(true);
        }
    }

    @Override
    protected boolean isResolvable(Object base)
    {
        return base == System.getProperties();
    }
}
