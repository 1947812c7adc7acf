/*
 * Gives remote callers access to a message header by passing each read, write and removal straight
 * to the wrapped header object, so changes made through it land in that header.
 */
package com.bradetec.esb.run.handlers.service.impl;

import com.bradetec.esb.run.LocationContext;
import com.bradetec.esb.run.impl.RemoteValue;
import com.bradetec.xq.XQHeader;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class provides a remote reference to the contents of a com.bradetec.xq.XQHeader
 * object in a way that obeys pass by value semantics.
 * <P/>
 * Note: For internal use only.
 */
public class XQHeaderReference extends RemoteValue implements com.bradetec.esb.run.handlers.service.XQHeaderReference
{
    /**
     * The header that every method delegates to; it is set at construction and never replaced.
     */
    protected final XQHeader m_header;
    
    public XQHeaderReference(LocationContext locationContext, XQHeader header)
    {
        super(locationContext);
        m_header = header;
    }

    public String getValue(String key) throws RemoteException
    {
        return m_header.getValue(key);
    }

    public String setValue(String key, String value) throws RemoteException
    {
        return m_header.setValue(key, value);
    }

    public String remove(String key) throws RemoteException
    {
        return m_header.remove(key);
    }

    public void removeAll() throws RemoteException
    {
        m_header.removeAll();
    }

    public boolean valueExists(String key) throws RemoteException
    {
        return m_header.valueExists(key);
    }

    public List<String> getKeys() throws RemoteException
    {
        // Copies the keys into a new list so the caller receives a List rather than the header's
        // iterator; keys set or removed afterwards do not show up in it.
        List<String> keys = new LinkedList<String>();
        Iterator<String> it = m_header.getKeys();
        while (it.hasNext())
        {
            keys.add(it.next());
        }

        return keys;
    }

    public void setValues(Map map) throws RemoteException
    {
        m_header.setValues(map);
    }

}
