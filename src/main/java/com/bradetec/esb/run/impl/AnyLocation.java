package com.bradetec.esb.run.impl;

/**
 * Implementation of a 'Any' Location
 */
public class AnyLocation extends Location 
{
    private static final long serialVersionUID = -7050190433296688032L;
 

    /*
     * (non-Javadoc)
     * 
     * @see com.bradetec.esb.run.Location#clone()
     */
    public Object clone() 
    {
        return new AnyLocation();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bradetec.esb.run.impl.Location#same(com.bradetec.esb.run.Location)
     */
    public boolean same(com.bradetec.esb.run.Location location)
    {
        // A RunStartLocation never matches, so a request at an AnyLocation never blocks at the
        // start of a run. Any other location goes through the base marker and step checks.
        // we should't stop at the run start location
        if (location instanceof com.bradetec.esb.run.RunStartLocation)
        {
            return false;
        }
        else
        {
            return super.same(location);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bradetec.esb.run.Location#isAnyLocation()
     */
    public boolean isAnyLocation() 
    {
        return true;
    }

}
