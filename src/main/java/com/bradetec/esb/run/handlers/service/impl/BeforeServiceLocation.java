package com.bradetec.esb.run.handlers.service.impl;

import com.bradetec.esb.run.Location;

/**
 * This class implements a user visible location for just before any BPEL service.
 * 
 * Note: For internal use only.
 */
public class BeforeServiceLocation extends ServiceLocation implements com.bradetec.esb.run.handlers.service.BeforeServiceLocation
{
    private static final long serialVersionUID = -178956328867751728L;

    public BeforeServiceLocation(String serviceName)
    {
        super(serviceName);
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean same(Location location)
    {
        // Only BeforeServiceLocation instances, including AnyBeforeServiceLocation, can match.
        // ServiceLocation then compares the service name.
        if( location instanceof BeforeServiceLocation )
        {
            return super.same(location);
        }
        else
        {
            return false;
        }
    }

    public String toString()
    {
        return "[BeforeServiceLocation: {" + m_serviceName + "}]";
    }
}
