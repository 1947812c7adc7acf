package com.bradetec.xq.connector.jms;

import com.bradetec.xq.XQException;

/**
 * An exception indicating that there is no resolved JMS url in configuration on specific endpoint.
 */
public class NoResolvedUrlException extends XQException {

    private static final long serialVersionUID = 1L;

    /**
     * constructor
     * @param reason a specific indication of why this exception occurred
     */
    public NoResolvedUrlException(String reason)
    {
        super(reason);
    }
    
    /**
     * constructor
     * @param exception a reference to the exception that generated this exception
     */
    public NoResolvedUrlException(Throwable exception)
    {
        super(exception);        
    }
}
