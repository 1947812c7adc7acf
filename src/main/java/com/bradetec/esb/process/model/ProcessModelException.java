package com.bradetec.esb.process.model;

/**
 * A process model that cannot be built.
 */
public class ProcessModelException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public ProcessModelException(String message)
    {
        super(message);
    }
}
