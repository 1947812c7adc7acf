/*
 * Resolves named parameters on an XQParameters base for EL reads and writes, keyed by the property
 * string.
 */
package com.bradetec.esb.expression.el;

import com.bradetec.xq.XQParameters;

import javax.el.ELContext;

public class XQParametersELResolver extends BaseELResolver
{

    @Override
    protected boolean isResolvable(Object base)
    {
        return (base != null) && (base instanceof XQParameters);
    }
    
    /**
     * Looks up the parameter with type 1 first, falling back to type 2.
     * <br>
     * {@inheritDoc}
     */
    public Object getValue(ELContext context, Object base, Object property)
    {
        Object result = null;
        if (isResolvable(context, base, property))
        {
            XQParameters params = (XQParameters) base;
            String paramName = (String) property;
            // Type 1 is tried first, and type 2 is read only when that returns null; a name set
            // only under type 2 therefore still resolves.
            result = params.getParameterObject(paramName, 1);
            if (result == null)
            {
                result = params.getParameterObject(paramName, 2);
            }
        }
        // If both lookups return null the property stays unresolved and the chain moves on. A
        // parameter that holds null cannot be told apart from a missing one.
        if (result != null)
        {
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
            XQParameters params = (XQParameters) base;
            // Writes always go to type 1, and the value is cast to String, so a non-String value
            // throws ClassCastException.
            params.setParameter((String) property, 1, (String) value);
            // Found!
            context.setPropertyResolved(true);
        }
    }

}
