/*
 * Wraps one process context for a location context and forwards its name, top process name and
 * step name to a remote caller. Each call reads the wrapped context again, so results show the
 * context as it is when asked, not as it was when the reference was built.
 */
package com.bradetec.esb.run.handlers.service.impl;

import com.bradetec.esb.run.LocationContext;
import com.bradetec.esb.run.impl.RemoteValue;
import com.bradetec.xq.XQProcessContext;

import java.rmi.RemoteException;

/**
 * This class provides a remote reference to a com.bradetec.xq.XQProcessContext.
 */
public class XQProcessContextReference extends RemoteValue implements com.bradetec.esb.run.handlers.service.XQProcessContextReference
{
    protected final XQProcessContext m_processContext;

    public XQProcessContextReference(LocationContext locationContext, XQProcessContext processContext)
    {
        super(locationContext);
        m_processContext = processContext;
    }

    public String getName() throws RemoteException
    {
        return m_processContext.getName();
    }

    public String getTopProcessName() throws RemoteException
    {
        return m_processContext.getTopProcessName();
    }

    public String getStepName() throws RemoteException
    {
        return m_processContext.getStepName();
    }
}
