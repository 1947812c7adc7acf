package com.bradetec.esb.process.caching;

/**
 * A cache of a process step that cannot be set up or used.
 */
public class CachingException extends Exception
{
    private static final long serialVersionUID = 1L;

    public CachingException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public CachingException(Throwable cause)
    {
        super(cause);
    }
}
