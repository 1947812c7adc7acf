package com.bradetec.esb.run.handlers.service.impl;

import com.bradetec.esb.run.Location;

/**
 * This class implements a user visible location for just after any BPEL service.
 * 
 * Note: For internal use only.
 */
public class AfterServiceLocation extends ServiceLocation implements com.bradetec.esb.run.handlers.service.AfterServiceLocation
{
    private static final long serialVersionUID = 4844584252798275508L;

    public AfterServiceLocation(String serviceName)
    {
        super(serviceName);
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean same(Location location)
    {
        // Only AfterServiceLocation instances, including AnyAfterServiceLocation, can match.
        // ServiceLocation then compares the service name.
        if( location instanceof AfterServiceLocation )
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
        return "[AfterServiceLocation: {" + m_serviceName + "}]";
    }
}
