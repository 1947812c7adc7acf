/*
 * Marks the end of a branch in a parallel flow, optionally tied to one process name, and decides
 * whether another branch end matches it.
 */
package com.bradetec.esb.run.handlers.service.impl;

import com.bradetec.esb.run.Location;
import com.bradetec.esb.run.impl.ThreadEndLocation;

/**
 * This class implements a user visible location for the end of a thread of a parallel BPEL flow.
 * 
 * Note: For internal use only.
 */
public class BranchEndLocation extends ThreadEndLocation implements com.bradetec.esb.run.handlers.service.BranchEndLocation
{
    private static final long serialVersionUID = -2264979661483408945L;

    protected final String m_processName;
    
    public BranchEndLocation(String processName)
    {
        super();
        m_processName = processName;
    }

    /** 
     * {@inheritDoc} 
     */
    public String getProcessName()
    {
        return m_processName;
    }
    
    /** 
     * {@inheritDoc} 
     */
    public boolean same(Location location)
    {
        // A null process name here acts as a wildcard: with null this matches any
        // BranchEndLocation, while "Order" matches only one also named "Order";
        // ThreadEndLocation's own check must still pass, and anything that is not a
        // BranchEndLocation never matches.
        if( location instanceof BranchEndLocation)
        {
            BranchEndLocation otherLocation = (BranchEndLocation) location;
            
            if(    (getProcessName() == null)
                || (    (otherLocation.getProcessName() != null) 
                     && otherLocation.getProcessName().equals(getProcessName())))
            {
                return super.same(location);
            }
        }

        return false;
    }

    public String toString()
    {
        return "[BranchEndLocation: {" + m_processName + "}]";
    }
}
