package com.bradetec.esb.jeri;

/**
 * The answer to a remote call over JMS did not come in time.
 */
public class JERITimeoutException extends JERIException
{
    private static final long serialVersionUID = 1L;

    public JERITimeoutException(String message)
    {
        super(message);
    }
}
