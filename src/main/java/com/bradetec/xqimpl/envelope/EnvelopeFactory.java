package com.bradetec.xqimpl.envelope;

import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQAddressFactory;
import com.bradetec.xq.XQCloneable;
import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQEnvelopeFactory;
import com.bradetec.xq.XQMessage;

/**
 * This class implements XQEnvelopeFactory. It creates XQEnvelopes.
 */
public class EnvelopeFactory implements XQEnvelopeFactory, XQCloneable
{
    //
    // The envelope created by this envelope factory
    //
    private XQEnvelope m_defaultEnvelope = null;

    //
    // The fault envelope created by this envelope factory
    //
    private XQEnvelope m_faultEnvelope = null;

    //
    // The self address envelope
    //
    private XQEnvelope m_selfEnvelope = null;

    //
    // The default fault address
    //
    private XQAddress m_faultAddress = null;

    //
    // The self address
    //
    private XQAddress m_selfAddress = null;
    
    //
    // the active address factory
    private XQAddressFactory m_addressFactory = null;

    /**
     * Constructor. Creates an empty XQEnvelopeFactory.
     */
    public EnvelopeFactory() {
        // The default envelope exists from construction, so the output-address methods and
        // createDefaultEnvelope never meet null.
        m_defaultEnvelope = new Envelope();
    }

    /**
     * Until this is called, both createSelfAddressedEnvelope methods return null.
     */
    public void init(XQAddressFactory addressFactory) {
    	m_addressFactory = addressFactory;
    }
    
    /**
     * Sets a default fault address as XQAddress object on this EnvelopeFactory.
     * The default fault address is used when calling createFaultEnvelope().
     * @param address XQAddress object containing the fault address.
     */
    public void setFaultAddress(XQAddress address) {
        m_faultAddress = address;

        // The fault envelope is created lazily, either here or in createFaultEnvelope.
        if ( m_faultEnvelope == null ) {
            m_faultEnvelope = new Envelope();
        }
        // The new address replaces any earlier one. With Envelope, a null address leaves the fault
        // envelope with no address, because null is ignored.
        m_faultEnvelope.clearAddresses();
        m_faultEnvelope.addAddress(address);
    }

    /**
     * Returns if any, the fault address set as XQAddress object on this EnvelopeFactory.
     * The default fault address is used to create a fault envelope.
     */
    public XQAddress getFaultAddress() {
        return m_faultAddress;
    }

    /**
     * Returns an XQEnvelope object set as XQEnvelope object on this EnvelopeFactory.
     * The default envelope is used to create a default envelope.
     */
    public XQEnvelope getDefaultEnvelope() {
        return m_defaultEnvelope;
    }

    /**
     * Clears all XQAddresses previously added to this XQEnvelopeFactory by
     * addOutputAddress().
     */
    public void clearOutputAddresses() {
        m_defaultEnvelope.clearAddresses();
    }

    /**
     * Sets an additional output address as XQAddress object on this EnvelopeFactory.
     * This address is part of the addresses of this default envelope.
     *
     * @param address XQAddress object containing an address.
     */
    public void addOutputAddress(XQAddress address) {
        m_defaultEnvelope.addAddress(address);
    }

    /**
     * Creates a new XQEnvelope. The new envelope has the preset default
     * output addresses and the default envelope's XQMessage.
     *
     * @return XQEnvelope The default envelope.
     */
    public XQEnvelope createDefaultEnvelope() {
        // The caller gets a copy with its own address set, so adding addresses to it does not
        // change the template. The template's message reference is shared.
        return (XQEnvelope)m_defaultEnvelope.clone();
    }

    /**
     * Creates a new XQEnvelope with a specified XQMessage.
     * The new envelope has the preset default output addresses.
     *
     * @param message XQMessage message to be put in the default envelope.
     */
    public XQEnvelope createDefaultEnvelope(XQMessage message) {
        XQEnvelope ret = (XQEnvelope)m_defaultEnvelope.clone();
        ret.setMessage(message);
        return ret;
    }

    /**
     * Creates a new XQEnvelope. The new envelope has the preset fault address
     * and the fault envelope's XQMessage.
     *
     * @return XQEnvelope The default fault envelope.
     */
    public XQEnvelope createFaultEnvelope() {
        
        // Before setFaultAddress is called, the fault envelope carries no addresses.
        if ( m_faultEnvelope == null ) {
            m_faultEnvelope = new Envelope();
        }
        return (XQEnvelope)m_faultEnvelope.clone();       
    }

    /**
     * Creates a new XQEnvelope with a specified XQMessage.
     * The new envelope has the preset fault address and the specified XQMessage.
     *
     * @param message XQMessage message to be put in the fault envelope.
     */
    public XQEnvelope createFaultEnvelope(XQMessage message) {
        XQEnvelope ret = createFaultEnvelope();
        ret.setMessage(message);
        return ret;
    }

    /**
     * Returns a new XQEnvelope.
     * The envelope has one XQAddress in it. You should not assume anything
     * about the message that is associated with this envelope, nor anything
     * about the message's position in the queue. It is The Container's
     * responsibility to get the envelope to the given XQAddress.
     *
     * @param address XQAddress the address to use in the new envelope.
     *
     * @return XQEnvelope target envelope for the given address.
     */
    public XQEnvelope createTargetedEnvelope(XQAddress address) {
    	
        // This is built fresh rather than from the default envelope, so preset output addresses
        // are not included.
        XQEnvelope envelope = new Envelope();
        envelope.addAddress(address);
        return envelope;
    }

    /**
     * Returns a new XQEnvelope containing the given input message.
     * The envelope has one XQAddress in it. You should not assume anything
     * about the message's position in the queue. It is The Container's
     * responsibility to get the envelope to the given XQAddress.
     *
     * @param address XQAddress the address to use in the new envelope.
     * @param message XQMessage the message object inside the new envelope.
     *
     * @return XQEnvelope target envelope for the given address.
     */
    public XQEnvelope createTargetedEnvelope(XQAddress address, XQMessage message) {
    	
        XQEnvelope envelope = createTargetedEnvelope(address);
        envelope.setMessage(message);
        return envelope;
    }

    /**
     * Creates an XQEnvelope addressed to self.
     *
     * @return XQEnvelope the envelope to self, or null if
     *        not initialized properly.
     */
    public XQEnvelope createSelfAddressedEnvelope() {
        // The factory's single self envelope is returned, not a copy. Every call returns the same
        // object, with its addresses reset to the current self address.
        if ( m_addressFactory == null ) {
            return null;
        } else {
        	setSelfAddressOnEnvelope();
            return m_selfEnvelope;
        }
    }

    /**
     * Creates an XQEnvelope addressed to self.
     * The new envelope has the specified XQMessage.
     *
     * @param message XQMessage the message to send.
     *
     * @return XQEnvelope the envelope to self, or null if
     *        not initialized properly.
     */
    public XQEnvelope createSelfAddressedEnvelope(XQMessage message) {
        if ( m_addressFactory == null ) {
            return null;
        } else {
        	setSelfAddressOnEnvelope();
            // This sets the message on that shared instance, replacing the message from any
            // earlier call.
            m_selfEnvelope.setMessage(message);
            return m_selfEnvelope;
        }
    }

    /**
     * Clones this object.
     */
    public Object clone()
    {
        try {
        	// super.clone copies fields shallowly. The self envelope, self address and address
        	// factory stay shared with the original; only the default and fault envelopes are
        	// copied below.
        	EnvelopeFactory newFactory = (EnvelopeFactory)super.clone();
        	newFactory.m_defaultEnvelope = (Envelope)m_defaultEnvelope.clone();
        	// the fault envelope is created lazily, so it may still be null
        	if (newFactory.m_faultEnvelope != null)
        	{
        		newFactory.m_faultEnvelope = (Envelope)m_faultEnvelope.clone();
        	}
            return newFactory;
        } catch (CloneNotSupportedException cnse) {
            // should never happen
            throw new InternalError();
        }
    }
    
    /**
     * Does the work of creating the self address envelope...
     * used by 2 different createSelfAddressedEnvelope methods.
     */
    private void setSelfAddressOnEnvelope()
    {
    	// The self address is re-read on every call, so a change in the address factory is picked
    	// up.
    	m_selfAddress = m_addressFactory.getSelfAddress();
    	
        if (m_selfEnvelope == null) {
            m_selfEnvelope = new Envelope();
        }
        m_selfEnvelope.clearAddresses();        
        m_selfEnvelope.addAddress(m_selfAddress);
    }

}
