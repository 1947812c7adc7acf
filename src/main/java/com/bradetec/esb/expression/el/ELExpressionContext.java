package com.bradetec.esb.expression.el;

import com.bradetec.esb.expression.ExpressionContext;
import com.bradetec.esb.process.mapping.MappingContext;

import de.odysseus.el.util.SimpleContext;

import javax.el.ELResolver;

/**
 * An EL context whose variables are the top-level properties of its resolver, so that an
 * expression compiled in one context can be evaluated in another.
 */
public class ELExpressionContext extends SimpleContext implements ExpressionContext
{
    /**
     * The variable names of the positional slots.
     */
    private static final String[] SLOTS = { "esbmsg" };

    public ELExpressionContext(ELResolver resolver)
    {
        super(resolver);
    }

    /**
     * A mapping context is also kept as the context's MappingContext, where the bulk selections
     * and in-flight collections are cached.
     * <br>
     * {@inheritDoc}
     */
    public void setValue(String name, Object value)
    {
        getELResolver().setValue(this, null, name, value);
        if (value instanceof MappingContext)
        {
            putContext(MappingContext.class, value);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setValue(int index, Object value)
    {
        setValue(SLOTS[index], value);
    }
}
