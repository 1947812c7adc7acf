package com.bradetec.esb.process.model;

/**
 * Where the faults of a node are handled.
 */
public interface Scope
{
    /**
     * @return the fault handler, or null when faults are not handled here
     */
    public FaultHandler getFaultHandler();

    public void setFaultHandler(FaultHandler faultHandler);
}
