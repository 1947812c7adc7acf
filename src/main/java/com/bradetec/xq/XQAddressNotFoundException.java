/*
 * A checked XQException thrown by the address factory's create methods. Its constructors pass a
 * message, a cause or both to XQException.
 */
package com.bradetec.xq;

/**
 * An address names nothing that the configuration defines.
 */
public class XQAddressNotFoundException extends XQException
{
    private static final long serialVersionUID = 1L;

    public XQAddressNotFoundException(String message)
    {
        super(message);
    }

    public XQAddressNotFoundException(Throwable cause)
    {
        super(cause);
    }

    public XQAddressNotFoundException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
