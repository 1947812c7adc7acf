package com.bradetec.esb.expression.def.el;

import com.bradetec.esb.expression.ExpressionException;
import com.bradetec.esb.expression.def.ExpressionDef;
import com.bradetec.esb.expression.def.ExpressionDefProcessorFactory;

/**
 * Base of the processors that parse the text after the scheme.
 */
public abstract class ExpressionDefProcessorBase
{
    /**
     * Parses and renders the expressions embedded in an index.
     */
    static final ExpressionDefProcessorFactory s_expressionDefProcessorFactory = new ELExpressionDefProcessFactory();

    /**
     * The text to parse: what follows the scheme's dot, or the whole expression without its ${
     * and } for the forms without one.
     */
    protected String m_remaining;

    protected ExpressionDefProcessorBase()
    {
    }

    protected ExpressionDefProcessorBase(String remaining)
    {
        m_remaining = remaining;
    }

    /**
     * @return false for null and for a blank string
     */
    boolean isDefined(Object value)
    {
        return value instanceof String ? ((String) value).trim().length() > 0 : value != null;
    }

    /**
     * @return a name as it is, a definition as its expression text
     */
    String getString(Object value)
    {
        if (value instanceof ExpressionDef)
        {
            ExpressionDef def = (ExpressionDef) value;
            return s_expressionDefProcessorFactory.getExpressionDefProcessor(def).getStringRepresentation(def);
        }
        return String.valueOf(value);
    }

    /**
     * @return the definition of a name written as an expression, '${...}', else the name
     */
    Object getExpressionObjOrStr(String str)
    {
        ExpressionDef def = str.startsWith("${") && str.endsWith("}") ? parseAsExpressionDef(str.substring(2, str.length() - 1)) : null;
        return def != null ? def : str;
    }

    /**
     * @param expression an expression without its ${ and }
     * @return its definition, or null when it does not parse
     */
    ExpressionDef parseAsExpressionDef(String expression)
    {
        String fullExpression = "${" + expression + "}";
        try
        {
            return s_expressionDefProcessorFactory.getExpressionDefProcessor(fullExpression).getExpressionDef(fullExpression, false);
        }
        catch (ExpressionException excp)
        {
            return null;
        }
    }
}
