package com.bradetec.esb.expression;

/**
 * Creates expression contexts and compiles expressions for them.
 */
public interface ExpressionFactory
{
    /**
     * @return a new context with the built-in resolvers and functions
     */
    ExpressionContext createContext();

    /**
     * @param ctx the context whose functions the expression may call
     * @param expression the expression text, such as ${esbmsg.headers['h']}
     * @return the compiled expression
     * @throws javax.el.ELException when the text does not parse
     */
    Expression createExpression(ExpressionContext ctx, String expression);
}
