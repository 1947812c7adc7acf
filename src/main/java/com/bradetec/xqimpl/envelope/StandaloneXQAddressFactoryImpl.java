package com.bradetec.xqimpl.envelope;

import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQAddressFactory;
import com.bradetec.xq.XQAddressNotFoundException;
import com.bradetec.xq.XQProcessAddress;
import com.bradetec.xqimpl.common.XQAbstractAddressImpl;

/**
 * AddressFactory implementation for use inside the Standalone API.  Creates
 * XQAddress objects that cannot be validated, because there is no Container
 * associated with these Addresses.  Distinguishing feature of this factory is
 * its lack of validation for created addresses and its incapability to return
 * an address for the XQContainer.
 */
public class StandaloneXQAddressFactoryImpl implements XQAddressFactory
{
    /**
     * This is shared by every instance and built once. Type 3 is the same type that
     * XQAddressFactoryImpl gives its REPLY_TO address.
     */
    private static IXQAddressImpl s_replyTo = new XQAddressImpl(
            "REPLY_TO", 3);
    
    private IXQAddressImpl m_self;
    
    /* (non-Javadoc)
     * @see com.bradetec.xq.XQAddressFactory#createAddress(java.lang.String, int)
     */
    public XQAddress createAddress(String name, int type)
            throws XQAddressNotFoundException
    {
        // No configuration lookup is done, so any name is accepted and XQAddressNotFoundException
        // is never thrown here. The name "REPLY_TO" gets a new address here, not the shared
        // s_replyTo.
        return new XQAddressImpl(name, type);
    }

    /* (non-Javadoc)
     * @see com.bradetec.xq.XQAddressFactory#createAddress(java.lang.String, java.lang.String)
     */
    public XQAddress createAddress(String name, String type)
            throws XQAddressNotFoundException
    {
        return new XQAddressImpl(name, XQAbstractAddressImpl.getTypeAsInt(type));
    }

    /* (non-Javadoc)
     * @see com.bradetec.xq.XQAddressFactory#createEndpointAddress(java.lang.String)
     */
    public XQAddress createEndpointAddress(String name)
            throws XQAddressNotFoundException
    {
        // Type 0 is treated as an endpoint by XQAddressFactoryImpl's config-type mapping.
        return new XQAddressImpl(name, 0);
    }

    /* (non-Javadoc)
     * @see com.bradetec.xq.XQAddressFactory#createProcessAddress(java.lang.String)
     */
    public XQProcessAddress createProcessAddress(String name)
            throws XQAddressNotFoundException
    {
        // The address carries no process configuration because no lookup is done.
        return new XQProcessAddressImpl(name, null);
    }

    /* (non-Javadoc)
     * @see com.bradetec.xq.XQAddressFactory#createProcessAddress(java.lang.String, java.lang.String)
     */
    public XQProcessAddress createProcessAddress(String name, String step)
            throws XQAddressNotFoundException
    {
        return new XQProcessAddressImpl(name, step, null);
    }

    /* (non-Javadoc)
     * @see com.bradetec.xq.XQAddressFactory#createServiceAddress(java.lang.String)
     */
    public XQAddress createServiceAddress(String name)
            throws XQAddressNotFoundException
    {
        // Type 1 is treated as a service by XQAddressFactoryImpl's config-type mapping.
        return new XQAddressImpl(name, 1);
    }

    /* (non-Javadoc)
     * @see com.bradetec.xq.XQAddressFactory#getReplyToAddress()
     */
    public XQAddress getReplyToAddress()
    {
        return s_replyTo;
    }

    /* (non-Javadoc)
     * @see com.bradetec.xq.XQAddressFactory#getSelfAddress()
     */
    public XQAddress getSelfAddress()
    {
        // should not be able to ask for 'self' address when in a 
        // client rather than a service.
        throw new UnsupportedOperationException();
    }
    
    /**
     * Parse the string representation back to the form of an address object.
     * 
     * @param address
     *          a String such as the following: XQPROCESS"name=TB, host=<LH>"
     */
    public XQAddress parseAddress(String address)
    {
        return new XQAddressImpl(address);
    }
}
