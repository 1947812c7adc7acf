package com.bradetec.esb.expression.def;

/**
 * Parses the expressions of one scheme into definitions and renders them back.
 */
public interface ExpressionDefProcessor
{
    /**
     * @param isRValue true when the expression is the target of a mapping rule
     */
    ExpressionDef getExpressionDef(String expression, boolean isRValue);

    /**
     * @return the expression text of the definition
     */
    String getStringRepresentation(ExpressionDef expressionDef);
}
