package com.bradetec.esb.run.impl;

/**
 * Where a run starts, on the client: the test message is sent from here.
 */
public class RunStartLocation extends Location implements com.bradetec.esb.run.RunStartLocation
{
    private static final long serialVersionUID = 1L;

    public boolean same(com.bradetec.esb.run.Location location)
    {
        return location instanceof RunStartLocation && super.same(location);
    }

    public String toString()
    {
        return "[RunStartLocation]";
    }
}
