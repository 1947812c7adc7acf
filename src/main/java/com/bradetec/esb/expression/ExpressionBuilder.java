package com.bradetec.esb.expression;

/**
 * Builds the text of an expression from the fields set on it.
 */
public interface ExpressionBuilder
{
    /**
     * @return the expression text for reading the value
     * @throws ExpressionException when the fields needed are not set
     */
    String buildLValueExpressionString();

    /**
     * @return the expression text for writing the value
     * @throws ExpressionException when the fields needed are not set
     */
    String buildRValueExpressionString();

    /**
     * Clears the fields set.
     */
    void reset();
}
