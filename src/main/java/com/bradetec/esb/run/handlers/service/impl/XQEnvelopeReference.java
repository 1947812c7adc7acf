/*
 * Exposes a message envelope to remote callers. Its message and its addresses are each wrapped in
 * their own reference object and passed through exportSubObject before being returned. A
 * RunException is rethrown as a RemoteException that names the method, so callers deal with only
 * the remote exception type.
 */
package com.bradetec.esb.run.handlers.service.impl;

import com.bradetec.esb.run.LocationContext;
import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.impl.RemoteValue;
import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQMessage;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class provides a remote reference to the contents of a
 * com.bradetec.xq.XQEnvelope object in a way that obeys pass by value
 * semantics.
 * <P/>
 * Note: For internal use only.
 */
public class XQEnvelopeReference extends RemoteValue implements com.bradetec.esb.run.handlers.service.XQEnvelopeReference
{
    protected final XQEnvelope m_envelope;

    public XQEnvelopeReference(LocationContext locationContext, XQEnvelope envelope)
    {
        super(locationContext);
        m_envelope = envelope;
    }

    public com.bradetec.esb.run.handlers.service.XQMessageReference getMessage() throws RemoteException
    {
        try
        {
            XQMessage message = m_envelope.getMessage();
            // An envelope without a message yields null, and no reference is created or exported.
            if (message == null)
            {
                return null;
            }

            XQMessageReference messageRef =
                new XQMessageReference(m_locationContext, message);
            return (com.bradetec.esb.run.handlers.service.XQMessageReference) exportSubObject(messageRef);
        }
        catch (RunException e)
        {
            throw new RemoteException("Method 'getMessage' failed", e);
        }
    }

    public List getAddresses() throws RemoteException
    {
        try
        {
            // A new list is built on every call, holding one exported address reference per
            // address in the envelope's iteration order; an envelope with no addresses gives an
            // empty list.
            List addresses = new LinkedList();

            Iterator it = m_envelope.getAddresses();
            while (it.hasNext())
            {
                XQAddress address = (XQAddress) it.next();

                XQAddressReference addrRef =
                    new XQAddressReference(m_locationContext, address);
                addresses.add(exportSubObject(addrRef));
            }

            return addresses;
        }
        catch (RunException e)
        {
            // If exporting fails partway, the partly filled list is dropped and only the exception
            // reaches the caller.
            throw new RemoteException("Method 'getAddresses' failed", e);
        }
    }

}
