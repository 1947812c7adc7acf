package com.bradetec.esb.run;

/**
 * Exception generated when a run operation doesn't return within a preset
 * timeout.
 */
public class RunTimeoutException extends RunException
{
    /**
     * RunException subtype for an operation that did not return in time. Each constructor passes
     * straight to RunException.
     */
    private static final long serialVersionUID = 2936270216866776646L;

    public RunTimeoutException(String message)
    {
        super(message);
    }

    public RunTimeoutException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public RunTimeoutException(Throwable cause)
    {
        super(cause);
    }
}
