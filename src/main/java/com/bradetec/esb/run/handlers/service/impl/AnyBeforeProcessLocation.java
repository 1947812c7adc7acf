package com.bradetec.esb.run.handlers.service.impl;

/**
 * This class implements a user visible location for just before any BPEL process.
 * <P/>
 * Note: For internal use only.
 */
public class AnyBeforeProcessLocation extends BeforeProcessLocation implements com.bradetec.esb.run.handlers.service.AnyBeforeProcessLocation
{
    private static final long serialVersionUID = 195740209413473526L;

    public AnyBeforeProcessLocation()
    {
        // A null name and step let the inherited comparison accept any process and any step.
        super(null, null);
    }
    
    public String toString()
    {
        return "[AnyBeforeProcessLocation]";
    }
}
