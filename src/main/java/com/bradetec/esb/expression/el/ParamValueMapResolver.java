package com.bradetec.esb.expression.el;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.el.ELContext;

/**
 * Reads and writes the parameters of a service interface by name, as in
 * ${esbdl.input['a']}. A parameter is read through its value, each and append properties; read
 * as a whole, it gives its value (ELExpressionFactory).
 */
public class ParamValueMapResolver extends BaseELResolver
{
    /**
     * The parameters of one kind (input, output or fault) by name.
     */
    public static final class ParamValueMap extends HashMap<String, ParamValue>
    {
        private static final long serialVersionUID = 1L;
    }

    /**
     * One parameter: a value, or a list of values for a collection.
     */
    public static final class ParamValue
    {
        private final Object m_value;
        private int m_cursor;

        ParamValue(Object value)
        {
            m_value = value;
        }

        public Object getValue()
        {
            return m_value;
        }

        /**
         * @return the next element of a list value on each call, or a single value once, then
         *         null
         */
        public Object getEach()
        {
            List<?> values = m_value instanceof List ? (List<?>) m_value : Collections.singletonList(m_value);
            return m_cursor < values.size() ? values.get(m_cursor++) : null;
        }

        /**
         * Adds an element to the list value.
         */
        public void setAppend(Object value)
        {
            ((List<Object>) m_value).add(value);
        }
    }

    @Override
    public Object getValue(ELContext context, Object base, Object property)
    {
        if (isResolvable(context, base, property))
        {
            context.setPropertyResolved(true);
            return ((ParamValueMap) base).get(property);
        }
        return null;
    }

    @Override
    public void setValue(ELContext context, Object base, Object property, Object value)
    {
        if (isResolvable(context, base, property))
        {
            ((ParamValueMap) base).put((String) property, new ParamValue(value));
            context.setPropertyResolved(true);
        }
    }

    @Override
    protected boolean isResolvable(Object base)
    {
        return base instanceof ParamValueMap;
    }
}
