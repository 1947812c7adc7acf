/*
 * Wraps one message part for a remote debugger and forwards each getter to the part. An
 * XQMessageException from the part becomes a RemoteException that names the failing method and
 * keeps the original as its cause, so remote callers deal with one checked exception type. The
 * header is wrapped in its own reference with the same location context and exported as a
 * sub-object, so header changes made remotely reach the part.
 */
package com.bradetec.esb.run.handlers.service.impl;

import com.bradetec.esb.run.LocationContext;
import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.impl.RemoteValue;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQPart;

import java.rmi.RemoteException;

/**
 * This class provides a remote reference to a com.bradetec.xq.XQPart; its header is written
 * through to the part.
 */
public class XQPartReference extends RemoteValue implements com.bradetec.esb.run.handlers.service.XQPartReference
{
    protected final XQPart m_part;

    public XQPartReference(LocationContext locationContext, XQPart part)
    {
        super(locationContext);
        m_part = part;
    }

    public Object getContent() throws RemoteException
    {
        try
        {
            return m_part.getContent();
        }
        catch (XQMessageException e)
        {
            throw new RemoteException("Method 'getContent' failed", e);
        }
    }

    public String getContentType() throws RemoteException
    {
        try
        {
            return m_part.getContentType();
        }
        catch (XQMessageException e)
        {
            throw new RemoteException("Method 'getContentType' failed", e);
        }
    }

    public String getContentId() throws RemoteException
    {
        try
        {
            return m_part.getContentId();
        }
        catch (XQMessageException e)
        {
            throw new RemoteException("Method 'getContentId' failed", e);
        }
    }

    public com.bradetec.esb.run.handlers.service.XQHeaderReference getHeader() throws RemoteException
    {
        try
        {
            // Builds and exports a new header reference on every call, without caching one.
            return (com.bradetec.esb.run.handlers.service.XQHeaderReference)exportSubObject(new XQHeaderReference(m_locationContext, m_part.getHeader()));
        }
        catch (RunException | XQMessageException e)
        {
            // A failed export (RunException) and a failed header read (XQMessageException) both
            // reach the caller as this RemoteException.
            throw new RemoteException("Method 'getHeader' failed", e);
        }
    }
}
