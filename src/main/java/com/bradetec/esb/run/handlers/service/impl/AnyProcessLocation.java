package com.bradetec.esb.run.handlers.service.impl;

/**
 * This class implements a user visible location for any BPEL process.
 * 
 * Note: For internal use only.
 */
public class AnyProcessLocation extends ProcessLocation implements com.bradetec.esb.run.handlers.service.AnyProcessLocation
{
    private static final long serialVersionUID = -2725917654220369772L;

    public AnyProcessLocation()
    {
        // A null name and step make the inherited comparison accept every process and step.
        super(null, null);
    }
    
    public String toString()
    {
        return "[AnyProcessLocation]";
    }
}
