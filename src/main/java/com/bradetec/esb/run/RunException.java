/*
 * Checked exception for failed runs, carrying a message, a cause or both; ServiceRun's constructor
 * throws it when the run names no artifact.
 */
package com.bradetec.esb.run;

/**
 * A run or debug operation that fails.
 */
public class RunException extends Exception
{
    private static final long serialVersionUID = 1L;

    public RunException(String message)
    {
        super(message);
    }

    public RunException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public RunException(Throwable cause)
    {
        super(cause);
    }
}
