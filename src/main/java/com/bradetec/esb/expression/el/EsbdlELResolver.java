package com.bradetec.esb.expression.el;

import java.util.HashMap;
import java.util.Map;

import javax.el.ELContext;

/**
 * Resolves the input, output and fault parameters of the root "esbdl", the parameters of a
 * service interface.
 */
public class EsbdlELResolver extends BaseELResolver
{
    /**
     * The value of the root "esbdl": a map of parameters for each kind, made on first use.
     */
    public static final class Parameters
    {
        private final Map<Object, ParamValueMapResolver.ParamValueMap> m_maps = new HashMap<Object, ParamValueMapResolver.ParamValueMap>();
    }

    @Override
    public Object getValue(ELContext context, Object base, Object property)
    {
        if (isResolvable(context, base, property))
        {
            context.setPropertyResolved(true);
            return ((Parameters) base).m_maps.computeIfAbsent(property, k -> new ParamValueMapResolver.ParamValueMap());
        }
        return null;
    }

    @Override
    protected boolean isResolvable(Object base)
    {
        return base instanceof Parameters;
    }

    @Override
    protected boolean isResolvable(ELContext context, Object base, Object property)
    {
        return isResolvable(base) && ("input".equals(property) || "output".equals(property) || "fault".equals(property));
    }
}
