package com.bradetec.esb.expression;

/**
 * A compiled expression that reads or writes a value in an expression context.
 */
public interface Expression
{
    /**
     * @param ctx the context to evaluate in
     * @return the value of the expression
     */
    Object getValue(ExpressionContext ctx);

    /**
     * Assigns a value to what the expression names.
     * @param ctx the context to evaluate in
     * @param value the value to assign
     */
    void setValue(ExpressionContext ctx, Object value);
}
