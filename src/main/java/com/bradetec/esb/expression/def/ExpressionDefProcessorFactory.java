package com.bradetec.esb.expression.def;

/**
 * Finds the processor of an expression's scheme.
 */
public interface ExpressionDefProcessorFactory
{
    ExpressionDefProcessor getExpressionDefProcessor(String expression);

    ExpressionDefProcessor getExpressionDefProcessor(ExpressionDef expressionDef);

    /**
     * @return whether the text has the shape of an expression, ${...} or #{...}
     */
    boolean isValidExpression(String expression);
}
