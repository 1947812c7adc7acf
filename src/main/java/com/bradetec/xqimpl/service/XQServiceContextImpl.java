/*
 * A per-invocation service context. It holds an inbox of incoming envelopes, an outbox and a
 * faultbox that are created lazily, and the factories, parameters and addresses a service reads
 * while it runs. Package code fills the inbox through addIncoming, and the service reads it
 * through one shared iterator. The service adds results through addOutgoing and addFault, and
 * package code then reads the boxes back through the package-private getters. Added envelopes are
 * cloned. Messages of type XQMessageInternal are cloned again and tagged with a BOX_TYPE sideband
 * property that records which box they went to. The JMS session and connection come from a static
 * endpoint lookup, not from fields of this class.
 */
package com.bradetec.xqimpl.service;

import com.bradetec.esb.client.ESBInteractorFactory;
import com.bradetec.esb.interceptor.XQInterceptorServiceContext;
import com.bradetec.esb.itinerary.continuation.ItineraryContinuationHelper;
import com.bradetec.xq.XQAccessorFactory;
import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQAddressFactory;
import com.bradetec.xq.XQDispatch;
import com.bradetec.xq.XQEndpointManager;
import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQEnvelopeFactory;
import com.bradetec.xq.XQInvocationContext;
import com.bradetec.xq.XQLifeCycleManager;
import com.bradetec.xq.XQLog;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageFactory;
import com.bradetec.xq.XQMitigationContext;
import com.bradetec.xq.XQParameters;
import com.bradetec.xq.XQProcessContext;
import com.bradetec.xq.XQProcessContinuation;
import com.bradetec.xq.XQQualityofService;
import com.bradetec.xq.XQService;
import com.bradetec.xq.connector.jms.JMSEndpoint;
import com.bradetec.xqimpl.common.MitigationContextFactory;
import com.bradetec.xqimpl.endpoint.IJMSEntryEndpointState;
import com.bradetec.xqimpl.util.XQParametersImpl;
import com.bradetec.xqimpl.util.log.XQLogImpl;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.jms.Connection;
import javax.jms.Session;

public class XQServiceContextImpl implements XQInterceptorServiceContext
{
    private XQEnvelopeFactory m_envelopeFactory;
    private XQEndpointManager m_epManager;
    private XQDispatch m_dispatcher;
    private List<XQEnvelope> m_inbox;
    private List<XQEnvelope> m_outbox;
    private List<XQEnvelope> m_faultbox;
    private XQParameters m_params;
    private Iterator<XQEnvelope> m_incoming;
    private int m_currentListener;
    private XQAccessorFactory m_accessorFactory;
    private XQMessageFactory m_messageFactory;
    private XQAddressFactory m_addressFactory;
    private String m_entryEndpoint;
    private XQAddress m_rmeAddress;
    private XQQualityofService m_qos;
    private XQProcessContext m_processContext;
    private MitigationContextFactory m_mitigationContextFactory;
    private XQLifeCycleManager m_lifeCycle;
    private XQInvocationContext m_invocationContext;
    private ESBInteractorFactory m_interactorFactory;

    XQServiceContextImpl(XQEndpointManager endpointManager,
                          XQEnvelopeFactory envelopeFactory,
                          XQAccessorFactory accessorFactory,
                          XQMessageFactory messageFactory,
                          XQAddressFactory addressFactory,
                          XQParameters params,
                          int selectedDestination,
                          XQDispatch dispatcher,
                          XQLifeCycleManager lifeCycle,
                          ESBInteractorFactory interactorFactory)
    {
        // Only these four arguments are required. The address factory, params, dispatcher,
        // lifecycle and interactor factory may be null, and createServiceContextImpl passes null
        // for most of them.
        if (endpointManager == null || envelopeFactory == null || accessorFactory == null || messageFactory == null)
        {
            throw new IllegalArgumentException("EndpointManager, AccessorFactory, MessageFactory, and EnvelopeFactory cannot be null");
        }

        this.m_epManager = endpointManager;
        this.m_envelopeFactory = envelopeFactory;
        this.m_accessorFactory = accessorFactory;
        this.m_messageFactory = messageFactory;
        this.m_addressFactory = addressFactory;
        // Kept as given and returned by getCurrentListener.
        this.m_currentListener = selectedDestination;
        this.m_dispatcher = dispatcher;
        this.m_lifeCycle = lifeCycle;
        this.m_interactorFactory = interactorFactory; 
        this.m_inbox = new ArrayList<XQEnvelope>();
        this.m_params = params;

        // The incoming iterator must exist before hasNextIncoming or getNextIncoming is called.
        // Here it iterates the new empty inbox.
        resetIncoming();
    }

    public static XQServiceContextImpl createServiceContextImpl(
            XQEndpointManager endpointManager,
                      XQEnvelopeFactory envelopeFactory,
                      XQAccessorFactory accessorFactory,
                      XQMessageFactory messageFactory,
                      XQAddressFactory addressFactory)
    {
        // Builds a context with null params, listener 0, and no dispatcher, lifecycle or
        // interactor factory. getParameters later creates an empty parameter set on demand.
        return new XQServiceContextImpl(
        endpointManager,
        envelopeFactory,
        accessorFactory,
        messageFactory,
        addressFactory,
        null,
        0,
        null,
          null,
          null);
    }

    // ------------------------------------------------------------
    //  XQServiceContext specification methods
    // ------------------------------------------------------------

    public boolean hasNextIncoming()
    {
        // Uses the shared iterator, so it reflects envelopes already taken through
        // getNextIncoming. The iterator is reset only when the inbox changes through this class.
        return m_incoming.hasNext();
    }

    public XQAccessorFactory getAccessorFactory()
    {
        return m_accessorFactory;
    }

    public XQMessageFactory getMessageFactory()
    {
        return m_messageFactory;
    }

    public XQAddressFactory getAddressFactory()
    {
        return m_addressFactory;
    }

    public XQEndpointManager getEndpointManager()
    {
        return m_epManager;
    }

    public XQEnvelopeFactory getEnvelopeFactory()
    {
        return m_envelopeFactory;
    }

    public XQEnvelope getNextIncoming()
    {
        // Consecutive calls advance the same iterator. Once the inbox is used up, the iterator's
        // next throws NoSuchElementException, so callers check hasNextIncoming first.
        return m_incoming.next();
    }

    public XQEnvelope getFirstIncoming()
    {
        // Independent of the iterator. It always returns the first inbox element, or null when the
        // inbox is empty.
        if ( m_inbox.size() > 0 )
        {
            return m_inbox.get( 0 );
        }
        return null;
    }

    final void resetIncoming()
    {
        // Replacing the iterator after each inbox change avoids a ConcurrentModificationException
        // from the old one. It also restarts reading at the first envelope, even if some were
        // already consumed.
        m_incoming = m_inbox.iterator();
    }

    void addIncoming( XQEnvelope envelope )
    {
        m_inbox.add( envelope );
        resetIncoming();
    }

    void addIncoming( List envelopes )
    {
        m_inbox.addAll( envelopes );
        resetIncoming();
    }

    List<XQEnvelope> getInbox() //must return the real list so iterator can be exposed
    {
        return m_inbox;
    }

    void clearIncoming()
    {
        m_inbox.clear();
        resetIncoming();
    }

    public void addOutgoing( XQEnvelope envelope )
    {
        // The caller's envelope is not stored; a clone of it is. Tagging is then applied to the
        // copy from protectedClone, not to the message the caller passed, and that copy is set
        // back on the cloned envelope.
        envelope=(XQEnvelope)envelope.clone();
        // for outgoing messages verify if they are internal messages and tag them accordingly
     	XQMessage msg = envelope.getMessage();
     	// Only XQMessageInternal messages are tagged. Null messages and other message types go
     	// into the box as they are.
     	if ( msg != null )
     	{
     		if ( msg instanceof XQMessageInternal )
     		{
     			XQMessageInternal internalMsg = (XQMessageInternal)msg;
     			internalMsg = (XQMessageInternal)internalMsg.protectedClone();	
             	setBoxType( internalMsg, XQServiceConstants.OUTBOX );
             	envelope.setMessage( internalMsg );
     		}
     	}
        
        getOutgoingReqd().add( envelope );
    }

    public void addOutgoing( XQMessage message )
    {
		// For certain outgoing messages verify if they are internal messages and tag them accordingly
		   if ( message != null )
    {
   	     // A null message skips tagging and is handed unchanged to createDefaultEnvelope.
   	     if ( message instanceof XQMessageInternal )
   	     {
   		     XQMessageInternal internalMsg = (XQMessageInternal)message;
   		     internalMsg = (XQMessageInternal)internalMsg.protectedClone();	
               setBoxType( internalMsg, XQServiceConstants.OUTBOX );
   		     message = internalMsg;
   	     }
    }

        XQEnvelope  envelope = m_envelopeFactory.createDefaultEnvelope( message );

        getOutgoingReqd().add( envelope );
    }

    public void clearOutgoing()
    {
        // Goes through the Reqd getter, so after this call the outbox is an empty list, never
        // null.
        getOutgoingReqd().clear();
    }

    public void addFault( XQEnvelope envelope )
    {
        envelope=(XQEnvelope)envelope.clone();
        XQMessage msg = envelope.getMessage();
        // Going to the faultbox, tag internal messages
    	if ( msg != null )
    	{
    	    // Same tagging as addOutgoing, but with FAULTBOX, which also sets LG_REPORT_FAILURE.
    	    if ( msg instanceof XQMessageInternal )
    		{
    			XQMessageInternal internalMsg = (XQMessageInternal)msg;
    			internalMsg = (XQMessageInternal)internalMsg.protectedClone();	
	            setBoxType( internalMsg, XQServiceConstants.FAULTBOX );
	            envelope.setMessage( internalMsg );
    		}
    	}

        getFaultsReqd().add( envelope );
    }

    /**
     * Example: OUTBOX (1) adds only BOX_TYPE=1, while FAULTBOX (2) adds BOX_TYPE=2 plus a fixed
     * failure reason. The check compares int values, so any Integer equal to 2 matches, not only
     * this exact instance.
     */
    public static void setBoxType( XQMessageInternal msg, Integer type )
    {
    	msg.addSidebandProperty( XQServiceConstants.BOX_TYPE, type );
    	if ( type.intValue() == XQServiceConstants.FAULTBOX.intValue() )
    	{
    		msg.addSidebandProperty(XQServiceConstants.LG_REPORT_FAILURE, "Message addressed to fault endpoint");
    	}
    }

    public void addFault( XQMessage message )
    {
        // For certain messages verify if they are internal messages and tag them accordingly
  		if ( message != null )
  		{
   		 	if ( message instanceof XQMessageInternal )
   			{
   				XQMessageInternal internalMsg = (XQMessageInternal)message;
   				internalMsg = (XQMessageInternal)internalMsg.protectedClone();
   				setBoxType( internalMsg, XQServiceConstants.FAULTBOX );
   				message = internalMsg;
   			}
   		}
        
        // Uses the fault envelope here, where addOutgoing(XQMessage) uses the default envelope.
        XQEnvelope  envelope = m_envelopeFactory.createFaultEnvelope( message );

        getFaultsReqd().add( envelope );
    }

    public void clearFaults()
    {
        getFaultsReqd().clear();
    }

    public XQParameters getParameters()
    {
      // Parameters are created lazily, so callers never get null. The same instance is returned
      // afterwards, so values set through it persist for this context.
      if (m_params == null) {
          m_params = new XQParametersImpl();
      }
      return m_params;
   }


    // ------------------------------------------------------------
    //  XQServiceContextImpl specification methods
    // ------------------------------------------------------------

    List<XQEnvelope> getOutgoing()
    {
        // Null if nothing was ever added or cleared. getOutgoingReqd is the variant that creates
        // the list.
        return m_outbox;
    }

    List<XQEnvelope> getOutgoingReqd()
    {
        if (m_outbox == null)
        {
            m_outbox = new ArrayList<XQEnvelope> ();
        }
        return m_outbox;
    }

   List<XQEnvelope> getFaults()
   {
       // Null until a fault is added or cleared, or until faultboxIterator is called.
       return m_faultbox;
   }

    List<XQEnvelope> getFaultsReqd()
    {
        if (m_faultbox == null)
        {
            m_faultbox = new ArrayList<XQEnvelope> ();
        }
        return m_faultbox;
    }

    public XQLog getLog()
    {
        // Obtained from XQLogImpl.getInstance on each call. This context keeps no log of its own.
        return XQLogImpl.getInstance();
    }

    public int getCurrentListener()
    {
        return m_currentListener;
    }

    public String getEntryEndpoint() {
        return m_entryEndpoint;
    }

    void setEntryEndpoint( String entryEndpoint) {
        m_entryEndpoint = entryEndpoint;
    }

    public XQQualityofService getQoS() {
        return m_qos;
    }

    void setQoS( XQQualityofService qos) {
        m_qos = qos;
    }
    
    public XQAddress getRMEAddress()
    {
        return m_rmeAddress;
    }
    
    void setRMEAddress( XQAddress rmeAddr ) {
        m_rmeAddress = rmeAddr;
    }
    
    /**
	 * @return Returns the processContext.
	 */
	public XQProcessContext getProcessContext() {
		return m_processContext;
	}
	/**
	 * @param processContext The processContext to set.
	 */
	void setProcessContext(XQProcessContext processContext) {
		this.m_processContext = processContext;
	}

	/* (non-Javadoc)
	 * @see com.bradetec.xq.XQServiceContext#getCurrentJMSSession()
	 */
	public Session getCurrentJMSSession() {
		// The state comes from JMSEndpoint's static lookup. The result is null when that lookup
		// yields no state.
		IJMSEntryEndpointState ees = JMSEndpoint.getJMSEntryEndpointState();
		if (ees != null) {
			return ees.getSession().getRestrictedJMSSession();
		}
		
		return null;
	}

	/* (non-Javadoc)
	 * @see com.bradetec.xq.XQServiceContext#getCurrentJMSConnection()
	 */
	public Connection getCurrentJMSConnection() {
		IJMSEntryEndpointState ees = JMSEndpoint.getJMSEntryEndpointState();
		if (ees != null) {
			// Same lookup as getCurrentJMSSession, returning the restricted connection instead.
			return ees.getSession().getRestrictedJMSConnection();
		}
		return null;
	}


    ///////////////////////////////////////////////////////////////////////////

    void dump( PrintStream out )
    {
        out.println( "Envelope factory: " + m_envelopeFactory );
        out.println( "Endpoint mgr: " + m_epManager );
        out.println();
        out.println( "Inbox: " + m_inbox );
        // String concatenation prints "null" for a box that was never created.
        out.println( "Outbox: " + m_outbox );
        out.println( "Faultbox: " + m_faultbox );
        out.println( "Params: " + m_params );
    }

    public XQDispatch getDispatcher()
    {
        return m_dispatcher;
    }

	/* (non-Javadoc)
	 * @see com.bradetec.esb.interceptor.XQInterceptorServiceContext#getWrappedService()
	 */
	public XQService getWrappedService() {
		// Base implementation returns null.  If a service is actually
		// being wrapped by a service interceptor then the wrapped
		// service reference will be returned.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.bradetec.esb.interceptor.XQInterceptorServiceContext#inboxIterator()
	 */
	public ListIterator inboxIterator() {
		// Wraps an iterator over the live inbox list, not a copy. The shared m_incoming iterator
		// is not reset here.
		ListIterator<XQEnvelope> inbox = getInbox().listIterator();
		return new BoxListIterator(inbox);
	}

    public ListIterator outboxIterator() 
    {
    	// Uses the Reqd getter, so asking for an iterator creates an empty outbox when none
    	// exists. faultboxIterator does the same for the faultbox.
    	ListIterator<XQEnvelope> outGoing = getOutgoingReqd().listIterator();
    	return new BoxListIterator( outGoing );
    }

    public ListIterator faultboxIterator()
    {
    	ListIterator<XQEnvelope> faults = getFaultsReqd().listIterator();
    	return new BoxListIterator(faults);
	}


    public XQMitigationContext getMitigationContext()
    {
        // Null when no mitigation factory has been set through setMitigationContextFactory.
        if ( m_mitigationContextFactory==null ) {
            return null;
        }
        
        return m_mitigationContextFactory.getMitigationContext();
    }
    
    void setMitigationContextFactory( MitigationContextFactory fact )
    {
        m_mitigationContextFactory = fact;
    }
    
    MitigationContextFactory getMitigationContextFactory()
    {
        return m_mitigationContextFactory;
    }

    /* (non-Javadoc)
     * @see com.bradetec.xq.XQServiceContext#getLifeCycle()
     */
    public XQLifeCycleManager getLifeCycle()
    {
        return m_lifeCycle;
    }
    
    public void setInvocationContext( XQInvocationContext invocationContext )
    {
        m_invocationContext=invocationContext;
    }
    
    public XQInvocationContext getInvocationContext()
    {
        return m_invocationContext;
    }

    public XQAddress getProcessContinuationAddress( final XQProcessContinuation continuation )
    {
        // Delegates to ItineraryContinuationHelper and passes this context along with the
        // continuation.
        return ItineraryContinuationHelper.resumeContinuation(continuation, this);
    }
   
    public ESBInteractorFactory getInteractorFactory()
    {
        return m_interactorFactory;
    }
}
