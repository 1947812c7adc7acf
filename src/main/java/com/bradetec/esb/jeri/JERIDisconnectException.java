package com.bradetec.esb.jeri;

/**
 * The other side of a remote call over JMS cannot be reached.
 */
public class JERIDisconnectException extends JERIException
{
    private static final long serialVersionUID = 1L;

    public JERIDisconnectException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
