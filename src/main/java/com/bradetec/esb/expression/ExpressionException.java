package com.bradetec.esb.expression;

/**
 * An expression that is not valid, or that cannot be built or set up.
 */
public class ExpressionException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public ExpressionException(String message)
    {
        super(message);
    }

    public ExpressionException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
