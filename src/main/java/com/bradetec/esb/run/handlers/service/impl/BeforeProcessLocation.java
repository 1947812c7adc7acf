package com.bradetec.esb.run.handlers.service.impl;

import com.bradetec.esb.run.Location;

/**
 * This class implements a user visible location for just before any BPEL process.
 * <P/>
 * Note: For internal use only.
 */
public class BeforeProcessLocation extends ProcessLocation implements com.bradetec.esb.run.handlers.service.BeforeProcessLocation
{
    private static final long serialVersionUID = -4165141371585689619L;

    public BeforeProcessLocation(String processName, String processStep)
    {
        super(processName, processStep);
    }

    /**
     * {@inheritDoc}
     */
    public boolean same(Location location)
    {
        // Only BeforeProcessLocation instances, including AnyBeforeProcessLocation, can match.
        // ProcessLocation then compares the process name and step.
        if( location instanceof BeforeProcessLocation )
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
        return "[BeforeProcessLocation: {" + m_processName + ", " + m_processStep + "}]";
    }
}
