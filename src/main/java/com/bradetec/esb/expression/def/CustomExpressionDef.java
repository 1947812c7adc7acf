package com.bradetec.esb.expression.def;

/**
 * A #{...} expression, kept as its text.
 */
public class CustomExpressionDef extends ExpressionDef
{
    private final String m_expression;

    public CustomExpressionDef(String expression)
    {
        super(ExpressionType.CUSTOM);
        m_expression = expression;
    }

    public String getExpressionString()
    {
        return m_expression;
    }
}
