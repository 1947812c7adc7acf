package com.bradetec.esb.expression.def;

/**
 * The parsed form of an expression: its scheme and the parts it names.
 */
public abstract class ExpressionDef
{
    private final ExpressionType m_type;
    private boolean m_rValue;

    protected ExpressionDef(ExpressionType type)
    {
        m_type = type;
    }

    public ExpressionType getType()
    {
        return m_type;
    }

    /**
     * @return true when the expression is the target of a mapping rule
     */
    public boolean isRValue()
    {
        return m_rValue;
    }

    public void setRValue(boolean rValue)
    {
        m_rValue = rValue;
    }
}
