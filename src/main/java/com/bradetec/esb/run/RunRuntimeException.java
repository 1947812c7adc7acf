/*
 * Unchecked exception for run failures; each constructor hands its message, cause or both straight
 * to RuntimeException, so callers need not declare it.
 */
package com.bradetec.esb.run;

/**
 * Base run runtime exception
 */
public class RunRuntimeException extends RuntimeException
{
    private static final long serialVersionUID = -1092292178439442795L;

    public RunRuntimeException(Throwable cause)
    { 
        super(cause);
    }

    public RunRuntimeException(String message, Throwable cause)
    { 
        super(message, cause);
    }

    public RunRuntimeException(String message)
    { 
        super(message);
    }
}
