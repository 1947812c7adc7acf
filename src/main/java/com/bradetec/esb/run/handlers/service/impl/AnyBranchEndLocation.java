package com.bradetec.esb.run.handlers.service.impl;

import com.bradetec.esb.run.Location;
import com.bradetec.esb.run.impl.AnyThreadEndLocation;

/**
 * This class implements a user visible location for the end of any thread of a parallel BPEL flow.
 * 
 * Note: For internal use only.
 */
public class AnyBranchEndLocation extends AnyThreadEndLocation implements com.bradetec.esb.run.handlers.service.AnyBranchEndLocation
{
    private static final long serialVersionUID = -5811001786677898100L;

    /** 
     * {@inheritDoc} 
     */
    public boolean same(Location location)
    {
        // Only BranchEndLocation instances match, whatever their process name.
        // AnyThreadEndLocation decides the rest.
        if( location instanceof BranchEndLocation )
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
        return "[AnyBranchEndLocation]";
    }
}
