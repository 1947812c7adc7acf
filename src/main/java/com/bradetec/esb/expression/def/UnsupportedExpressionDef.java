package com.bradetec.esb.expression.def;

/**
 * An expression that cannot be used where it stands.
 */
public class UnsupportedExpressionDef extends ExpressionDef
{
    private final String m_reason;

    public UnsupportedExpressionDef(String reason)
    {
        super(ExpressionType.UNSUPPORTED);
        m_reason = reason;
    }

    public String getReason()
    {
        return m_reason;
    }
}
