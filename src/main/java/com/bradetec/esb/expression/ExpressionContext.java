package com.bradetec.esb.expression;

/**
 * The variables that expressions are evaluated against.
 */
public interface ExpressionContext
{
    /**
     * Sets a top-level variable, such as "esbmsg" or "esbp".
     */
    void setValue(String name, Object value);

    /**
     * Sets a variable by its position: slot 0 is the message, "esbmsg".
     */
    void setValue(int index, Object value);
}
