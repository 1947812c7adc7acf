package com.bradetec.esb.expression.el;

import com.bradetec.esb.expression.model.InflightPropertiesCollectionRoot;
import com.bradetec.xqimpl.service.XQProcessContextImpl;

import javax.el.ELContext;

/**
 * Resolves ${esbp.selectInflightProperties[pattern]}: the selection of the process's in-flight
 * properties. The in-flight properties themselves (esbp.inflightProperties) and the other
 * attributes of the process context are left to the bean resolver.
 */
public class EsbpELResolver extends BaseELResolver
{
    private static final InflightPropertiesCollectionRoot s_root = new InflightPropertiesCollectionRoot();

    /**
     * Keeps the in-flight properties in the context for the collection root resolver.
     * <br>
     * {@inheritDoc}
     */
    @Override
    public Object getValue(ELContext context, Object base, Object property)
    {
        if (isResolvable(context, base, property))
        {
            context.putContext(InflightPropertiesCollectionRoot.class, ((XQProcessContextImpl) base).getInflightProperties());
            context.setPropertyResolved(true);
            return s_root;
        }
        return null;
    }

    @Override
    protected boolean isResolvable(Object base)
    {
        return base instanceof XQProcessContextImpl;
    }

    @Override
    protected boolean isResolvable(ELContext context, Object base, Object property)
    {
        return isResolvable(base) && "selectInflightProperties".equals(property);
    }
}
