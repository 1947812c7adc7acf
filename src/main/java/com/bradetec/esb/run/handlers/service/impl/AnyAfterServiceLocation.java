package com.bradetec.esb.run.handlers.service.impl;

/**
 * This class implements a user visible location for just after any BPEL service.
 * <P/>
 * Note: For internal use only.
 */
public class AnyAfterServiceLocation extends AfterServiceLocation implements com.bradetec.esb.run.handlers.service.AnyAfterServiceLocation
{
    private static final long serialVersionUID = -2573746946987858324L;

    public AnyAfterServiceLocation()
    {
        // A null service name lets the inherited comparison accept any service name.
        super(null);
    }
    
    public String toString()
    {
        return "[AnyAfterServiceLocation]";
    }
}
