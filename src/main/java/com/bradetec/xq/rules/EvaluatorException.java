package com.bradetec.xq.rules;

/**
 * A rule could not be loaded or evaluated.
 */
public class EvaluatorException extends Exception
{
    private static final long serialVersionUID = 1L;

    public EvaluatorException(String message)
    {
        super(message);
    }

    public EvaluatorException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
