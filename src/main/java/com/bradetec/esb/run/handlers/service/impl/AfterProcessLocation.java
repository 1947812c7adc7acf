package com.bradetec.esb.run.handlers.service.impl;

import com.bradetec.esb.run.Location;

/**
 * This class implements a user visible location for just after any BPEL process.
 * 
 * Note: For internal use only.
 */
public class AfterProcessLocation extends ProcessLocation implements com.bradetec.esb.run.handlers.service.AfterProcessLocation
{
    private static final long serialVersionUID = 4961032450841947668L;

    public AfterProcessLocation(String processName, String processStep)
    {
        super(processName, processStep);
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean same(Location location)
    {
        // Only AfterProcessLocation instances, including AnyAfterProcessLocation, can match.
        // ProcessLocation then compares the process name and step.
        if( location instanceof AfterProcessLocation )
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
        return "[AfterProcessLocation: {" + m_processName + ", " + m_processStep + "}]";
    }
}
