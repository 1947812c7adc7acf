/*
 * Abstract base for handlers that turn an EsbMessageExchange into a SendBox. A SendBox holds
 * outgoing envelopes, fault envelopes and an optional RMEMessage. Subclasses supply handleMessage
 * and handleMessageImmediate and work through the protected collaborator fields. Those fields are
 * set only by init, so init must run before a handler is used, or every collaborator is null.
 * getRMEAddress returns the stored address unchanged. getFaultAddress asks the envelope factory
 * and gives null until init has supplied one.
 */
package com.bradetec.xqimpl.service;

import com.bradetec.esb.client.ESBInteractorFactory;
import com.bradetec.esb.framework.EsbMessageExchange;
import com.bradetec.xq.XQAccessorFactory;
import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQAddressFactory;
import com.bradetec.xq.XQDispatch;
import com.bradetec.xq.XQEndpointManager;
import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQLifeCycleManager;
import com.bradetec.xq.XQMessageFactory;
import com.bradetec.xq.XQParameters;
import com.bradetec.xqimpl.envelope.EnvelopeFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract class for handling sundry ways of processing Exchange
 */
public abstract class MessageHandler
{

    /**
     * Handles the Exchange
     */
    public abstract SendBox handleMessage( EsbMessageExchange exchange ) throws Throwable;

    /**
     * Handles the Exchange
     */
    public abstract SendBox handleMessageImmediate( EsbMessageExchange exchange ) throws Throwable;

    /**
     * returns the addresses used to send RME messages
     */
    public XQAddress getRMEAddress()
    {
        return m_rmeAddress;
    }

    /**
     * returns the address used to send the fault message
     */
    public XQAddress getFaultAddress()
    {
        // The null guard lets this be called before init, or after init with a null envelope
        // factory, and return null instead of throwing a NullPointerException.
        return m_envelopeFactory==null ? null:m_envelopeFactory.getFaultAddress();
    }

    /**
     * This internal class encapsulates the outgoing boxes
     *
     */
    public static class SendBox
    {
        /**
         * Either box may be null as passed in. Callers that add envelopes should first call
         * initializeOutFaultBoxIfNull.
         */
        private List<XQEnvelope>  m_outbox;
        private List<XQEnvelope>  m_faultbox;
        /**
         * Held apart from the two boxes, and null until setRME is called.
         */
        private RMEMessage    m_rmeMsg;

        protected SendBox( final List<XQEnvelope>  outbox, final List<XQEnvelope>  faultbox )
        {
            this.m_outbox = outbox;
            this.m_faultbox = faultbox;
        }

        /**
         * Only a null list is replaced with a new empty one, so envelopes already in a non-null
         * box are kept. A second call changes nothing.
         */
        public void initializeOutFaultBoxIfNull()
        {
            if (m_outbox==null)
            {
                m_outbox = new ArrayList<XQEnvelope> ();
            }
            if (m_faultbox==null)
            {
                m_faultbox = new ArrayList<XQEnvelope> ();
            }
        }

        public List<XQEnvelope>  getOutbox()
        {
            // Returns the stored list itself, so additions made by the caller show in this box. It
            // can be null before initializeOutFaultBoxIfNull.
            return m_outbox;
        }

        public List<XQEnvelope>  getFaultbox()
        {
            return m_faultbox;
        }

        public void setRME( final RMEMessage rmeMsg )
        {
            m_rmeMsg = rmeMsg;
        }

        public RMEMessage getRME()
        {
            return m_rmeMsg;
        }
    }

    protected XQParameters m_environment;
    protected XQEndpointManager m_endpointManager;
    protected XQMessageFactory  m_messageFactory;
    protected EnvelopeFactory   m_envelopeFactory;
    protected XQAccessorFactory m_accessorFactory;
    protected XQAddressFactory  m_addressFactory;
    protected XQAddress         m_rmeAddress;
    protected XQDispatch        m_eventDispatcher;
    protected ESBInteractorFactory m_interactorFactory; 

    protected XQLifeCycleManager m_lifeCycle;
    protected XQServiceMetrics m_metricsHelper;
    protected RejectedMessageDispatcher m_rejectedMessageDispatcher;



    /**
     * Every collaborator field stays null until init is called.
     */
    protected MessageHandler()
    {
    }

    /**
     * Stores each argument in its matching field, with no null checks. Calling it again overwrites
     * all twelve fields.
     */
    public void init(
            final XQParameters environment,
            final XQEndpointManager endpointManager,
            final XQMessageFactory messageFactory,
            final EnvelopeFactory envelopeFactory,
            final XQAccessorFactory accessorFactory,
            final XQAddressFactory addressFactory,
            final XQAddress  rmeAddress,
            final XQDispatch eventDispatcher,
            final XQLifeCycleManager lifeCycle,
            final XQServiceMetrics metricsHelper,
		    final RejectedMessageDispatcher rejectedMessageDispatcher,
            final ESBInteractorFactory interactorFactory
        )
    {
        m_environment = environment;
        m_endpointManager = endpointManager;
        m_messageFactory = messageFactory;
        m_envelopeFactory = envelopeFactory;
        m_accessorFactory = accessorFactory;
        m_addressFactory = addressFactory;
        m_rmeAddress = rmeAddress;
        m_eventDispatcher = eventDispatcher;
        m_lifeCycle = lifeCycle;
        m_metricsHelper = metricsHelper;
        m_rejectedMessageDispatcher=rejectedMessageDispatcher;
        m_interactorFactory = interactorFactory; 
    }

}
