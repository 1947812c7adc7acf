package com.bradetec.esb.run.handlers.service.impl;

import com.bradetec.esb.run.LocationContext;
import com.bradetec.esb.run.impl.RemoteValue;
import com.bradetec.xq.XQAddress;

import java.rmi.RemoteException;

/**
 * This class provides a remote reference to the contents of a
 * com.bradetec.xq.XQAddress object in a way that obeys pass by value semantics.
 * <P/>
 * Note: For internal use only.
 */
public class XQAddressReference extends RemoteValue implements com.bradetec.esb.run.handlers.service.XQAddressReference
{
    final XQAddress m_address;

    public XQAddressReference(LocationContext locationContext, XQAddress address)
    {
        super(locationContext);
        m_address = address;
    }

    /**
     * Delegates straight to the wrapped address on each call.
     */
    public String getName() throws RemoteException
    {
        return m_address.getName();
    }

    /**
     * Converts the numeric address type into its name. Codes outside 0 to 3 yield null.
     */
    public String getType() throws RemoteException
    {
        switch (m_address.getType())
        {
            case 0 :
                return "ENDPOINT";
            case 1 :
                return "SERVICE";
            case 2 :
                return "PROCESS";
            case 3 :
                return "REPLY_TO";
        }

        return null;
    }

}
