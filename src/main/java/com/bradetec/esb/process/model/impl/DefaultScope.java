/*
 * Gives one scope an id, used as its text form, and at most one fault handler, which stays null
 * until set and is replaced by each later call to setFaultHandler.
 */
package com.bradetec.esb.process.model.impl;

import com.bradetec.esb.process.model.FaultHandler;
import com.bradetec.esb.process.model.Scope;

/**
 * The scope of one node.
 */
public class DefaultScope implements Scope
{
    private final String m_id;
    private FaultHandler m_faultHandler;

    public DefaultScope(String id)
    {
        m_id = id;
    }

    public FaultHandler getFaultHandler()
    {
        return m_faultHandler;
    }

    public void setFaultHandler(FaultHandler faultHandler)
    {
        m_faultHandler = faultHandler;
    }

    public String toString()
    {
        return m_id;
    }
}
