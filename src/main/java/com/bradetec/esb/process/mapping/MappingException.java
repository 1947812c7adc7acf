/*
 * An unchecked exception, so mapping code can throw it without declaring it; one constructor also
 * keeps the underlying cause.
 */
package com.bradetec.esb.process.mapping;

/**
 * A mapping that cannot be done.
 */
public class MappingException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public MappingException(String message)
    {
        super(message);
    }

    public MappingException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
