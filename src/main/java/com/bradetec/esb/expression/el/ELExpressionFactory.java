package com.bradetec.esb.expression.el;

import com.bradetec.esb.expression.Expression;
import com.bradetec.esb.expression.ExpressionContext;
import com.bradetec.esb.expression.ExpressionFactory;

import de.odysseus.el.ExpressionFactoryImpl;
import de.odysseus.el.misc.TypeConverter;

import java.util.Properties;

import javax.el.ELContext;
import javax.el.ValueExpression;

import org.w3c.dom.Element;

/**
 * Compiles EL expressions for bus contexts (XQELExpressionContext). Values are coerced by the EL
 * rules, and an XML element by XMLParamTypeConverter; a parameter of a service interface, as in
 * ${esbdl.output['a']}, by its value.
 */
public class ELExpressionFactory implements ExpressionFactory
{
    private static final TypeConverter s_converter = new TypeConverter()
    {
        private static final long serialVersionUID = 1L;
        private final TypeConverter m_xmlConverter = new XMLParamTypeConverter();

        public <T> T convert(Object value, Class<T> type)
        {
            if (value instanceof ParamValueMapResolver.ParamValue)
            {
                value = ((ParamValueMapResolver.ParamValue)value).getValue();
            }
            return (value instanceof Element ? m_xmlConverter : TypeConverter.DEFAULT).convert(value, type);
        }
    };

    private final ExpressionFactoryImpl m_factory = new ExpressionFactoryImpl(new Properties(), s_converter);

    public ExpressionContext createContext()
    {
        return new XQELExpressionContext();
    }

    public Expression createExpression(ExpressionContext ctx, String expression)
    {
        return createExpression(ctx, expression, Object.class);
    }

    /**
     * @param type the type the value is coerced to when read
     * @see com.bradetec.esb.expression.ExpressionFactory#createExpression(ExpressionContext, String)
     */
    public Expression createExpression(ExpressionContext ctx, String expression, Class<?> type)
    {
        return new ELExpression(m_factory.createValueExpression((ELContext) ctx, expression, type));
    }

    /**
     * A compiled expression. While it is evaluated, its context is the thread's EL context.
     */
    private static final class ELExpression implements Expression
    {
        private final ValueExpression m_expression;

        ELExpression(ValueExpression expression)
        {
            m_expression = expression;
        }

        public Object getValue(ExpressionContext ctx)
        {
            ELContext previous = ExpressionActionExecutor.setThreadLocalELContext((ELContext) ctx);
            try
            {
                return m_expression.getValue((ELContext) ctx);
            }
            finally
            {
                ExpressionActionExecutor.setThreadLocalELContext(previous);
            }
        }

        public void setValue(ExpressionContext ctx, Object value)
        {
            ELContext previous = ExpressionActionExecutor.setThreadLocalELContext((ELContext) ctx);
            try
            {
                m_expression.setValue((ELContext) ctx, value);
            }
            finally
            {
                ExpressionActionExecutor.setThreadLocalELContext(previous);
            }
        }

        /**
         * @return the expression's text
         */
        public String toString()
        {
            return m_expression.getExpressionString();
        }
    }
}
