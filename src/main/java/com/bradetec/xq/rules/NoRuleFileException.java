package com.bradetec.xq.rules;

/**
 * No rule was given to evaluate.
 */
public class NoRuleFileException extends EvaluatorException
{
    private static final long serialVersionUID = 1L;

    public NoRuleFileException(String message)
    {
        super(message);
    }
}
