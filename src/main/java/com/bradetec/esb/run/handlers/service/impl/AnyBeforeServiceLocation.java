package com.bradetec.esb.run.handlers.service.impl;

/**
 * This class implements a user visible location for just before any BPEL service.
 * <P/>
 * Note: For internal use only.
 */
public class AnyBeforeServiceLocation extends BeforeServiceLocation implements com.bradetec.esb.run.handlers.service.AnyBeforeServiceLocation
{
    private static final long serialVersionUID = -237545847914011345L;

    public AnyBeforeServiceLocation()
    {
        // A null service name lets the inherited comparison accept any service name.
        super(null);
    }
    
    public String toString()
    {
        return "[AnyBeforeServiceLocation]";
    }
}
