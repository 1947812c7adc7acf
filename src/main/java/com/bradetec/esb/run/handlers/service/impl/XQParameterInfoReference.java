/*
 * Wraps one parameter info for a location context and forwards each getter straight to it. Because
 * the info is held by reference and read on every call, a remote caller sees the values it holds
 * at the moment of the call.
 */
package com.bradetec.esb.run.handlers.service.impl;

import com.bradetec.esb.run.LocationContext;
import com.bradetec.esb.run.impl.RemoteValue;
import com.bradetec.xq.XQParameterInfo;

import java.rmi.RemoteException;

/**
 * This class provides a remote reference to a com.bradetec.xq.XQParameterInfo.
 */
public class XQParameterInfoReference extends RemoteValue implements com.bradetec.esb.run.handlers.service.XQParameterInfoReference
{
    protected final XQParameterInfo m_info;

    public XQParameterInfoReference(LocationContext locationContext, XQParameterInfo info)
    {
        // RemoteValue keeps the context as m_locationContext, which subclasses pass on to the
        // references they export.
        super(locationContext);
        m_info = info;
    }

    public String getName() throws RemoteException
    {
        return m_info.getName();
    }

    public int getType() throws RemoteException
    {
        return m_info.getType();
    }

    public String getRef() throws RemoteException
    {
        return m_info.getRef();
    }

    public Object getValueObject() throws RemoteException
    {
        return m_info.getValueObject();
    }
}
