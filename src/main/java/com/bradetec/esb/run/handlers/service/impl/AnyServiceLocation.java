package com.bradetec.esb.run.handlers.service.impl;

/**
 * This class implements a user visible location for any BPEL service.
 * 
 * Note: For internal use only.
 */
public class AnyServiceLocation extends ServiceLocation implements com.bradetec.esb.run.handlers.service.AnyServiceLocation
{
    private static final long serialVersionUID = 1580223246646882189L;

    public AnyServiceLocation()
    {
        // A null service name makes the inherited comparison accept every service name.
        super(null);
    }
    
    public String toString()
    {
        return "[AnyServiceLocation]";
    }
}
