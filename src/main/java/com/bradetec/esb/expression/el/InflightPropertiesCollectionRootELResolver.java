package com.bradetec.esb.expression.el;

import com.bradetec.esb.expression.model.InflightPropertiesCollectionRoot;

import java.util.Properties;

import javax.el.ELContext;

/**
 * Selects the in-flight properties whose names match a pattern, as in
 * ${esbp.selectInflightProperties['order.*'].each}; "*" selects all.
 */
public class InflightPropertiesCollectionRootELResolver extends BaseELResolver
{
    /**
     * Selects from the in-flight properties that EsbpELResolver kept in the context.
     * <br>
     * {@inheritDoc}
     */
    @Override
    public Object getValue(ELContext context, Object base, Object property)
    {
        if (isResolvable(context, base, property))
        {
            Properties properties = (Properties) context.getContext(InflightPropertiesCollectionRoot.class);
            context.setPropertyResolved(true);
            return ((InflightPropertiesCollectionRoot) base).get(properties, (String) property);
        }
        return null;
    }

    @Override
    protected boolean isResolvable(Object base)
    {
        return base instanceof InflightPropertiesCollectionRoot;
    }
}
