/*
 * Event that carries a RunException and is built with no request.
 */
package com.bradetec.esb.run.event.impl;

import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.handlers.service.impl.JrmpExporterFactory;
import com.bradetec.esb.run.impl.LocationContext;

/**
 * Event containing a test exception.
 */
public class TestExceptionEvent extends Event implements
        com.bradetec.esb.run.event.TestExceptionEvent
{
    private static final long serialVersionUID = -6663928125421104011L;
    
    protected final RunException m_exception;

    
    public TestExceptionEvent(RunException exception) throws RunException
    {
        // A fresh LocationContext whose only non-null argument is a JrmpExporterFactory, so the
        // base constructor can still export its synchronizer.
        super( new LocationContext( null, null, new JrmpExporterFactory(), null ), null );
        m_exception = exception;
    }
    
    public TestExceptionEvent(RunException exception, com.bradetec.esb.run.LocationContext locationContext) throws RunException
    {
        // The request is null, but m_pingTestContextOnSuspend stays false, so suspend never reads
        // the request to ping.
        super(locationContext, null);
        m_exception = exception;
    }

    public RunException getException()
    {
        return m_exception;
    }

}
