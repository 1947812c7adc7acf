package com.bradetec.esb.jeri;

import java.io.IOException;

/**
 * A remote call over JMS that cannot be made.
 */
public class JERIException extends IOException
{
    private static final long serialVersionUID = 1L;

    public JERIException(String message)
    {
        super(message);
    }

    public JERIException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
