package com.bradetec.esb.run.handlers.service.impl;

/**
 * This class implements a user visible location for just after any BPEL process.
 * <P/>
 * Note: For internal use only.
 */
public class AnyAfterProcessLocation extends AfterProcessLocation implements com.bradetec.esb.run.handlers.service.AnyAfterProcessLocation
{
    private static final long serialVersionUID = 49017151553069123L;

    public AnyAfterProcessLocation()
    {
        // A null name and step let the inherited comparison accept any process and any step.
        super(null, null);
    }
    
    public String toString()
    {
        return "[AnyAfterProcessLocation]";
    }
}
