/*
 * Wraps an XQInterceptorServiceContext so that callers using a RemoteException-based interface can
 * reach its parameters, its inbox, outbox and fault envelopes, the next or first incoming
 * envelope, the RME address and the process context. Each object handed out is wrapped in a new
 * reference class and passed through exportSubObject, and a null from the context becomes a null
 * result. Every envelope goes through stripBPHeaders before wrapping. When ItineraryEngine finds
 * process state in an envelope's message, the caller gets a cloned envelope holding a cloned
 * message with that state removed, and the context's own envelope is left unchanged. RunException
 * on these paths is rethrown as a RemoteException naming the method.
 */
package com.bradetec.esb.run.handlers.service.impl;

import com.bradetec.esb.interceptor.XQInterceptorServiceContext;
import com.bradetec.esb.itinerary.engine.ItineraryEngine;
import com.bradetec.esb.itinerary.engine.XQProcessInstanceSerializer;
import com.bradetec.esb.run.LocationContext;
import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.impl.RemoteValue;
import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQParameters;
import com.bradetec.xq.XQProcessContext;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class XQServiceContextReference extends RemoteValue implements com.bradetec.esb.run.handlers.service.XQServiceContextReference
{
    /**
     * The service context all methods read from; final, so it cannot be swapped after
     * construction.
     */
    protected final XQInterceptorServiceContext m_serviceContext;

    public XQServiceContextReference( LocationContext locationContext, XQInterceptorServiceContext serviceContext )
    {
        super( locationContext );
        m_serviceContext = serviceContext;
    }


    public com.bradetec.esb.run.handlers.service.XQParametersReference getParameters() throws RemoteException
    {
        try
        {
            XQParameters parameters = m_serviceContext.getParameters();
            // A context without parameters gives null rather than an empty wrapper.
            if( parameters == null )
            {
                return null;
            }
            XQParametersReference parametersRef = new XQParametersReference( m_locationContext, parameters );
            // The returned object is what exportSubObject gives for the new XQParametersReference,
            // cast to the service interface.
            return (com.bradetec.esb.run.handlers.service.XQParametersReference)exportSubObject( parametersRef );
        }
        catch( RunException e )
        {
            throw new RemoteException( "Method 'getParameters' failed", e );
        }
    }

    public List getIncomingMessages() throws RemoteException
    {
        try
        {
            // The inbox iterator is copied into a list of exported envelope references, one per
            // envelope, in iterator order.
            List envelopes = new LinkedList();
            for( Iterator it = m_serviceContext.inboxIterator(); it.hasNext(); )
            {
                XQEnvelope envelope = (XQEnvelope)it.next();
                
                // Stripping happens before wrapping, so the exported reference never exposes
                // process-state headers, while the envelope in the inbox keeps them.
                envelope = stripBPHeaders( envelope );
                
                XQEnvelopeReference envelopeRef = new XQEnvelopeReference( m_locationContext, envelope );
                envelopes.add( exportSubObject( envelopeRef ) );
            }
            return envelopes;
        }
        catch( RunException e )
        {
            throw new RemoteException( "Method 'getIncomingMessages' failed", e );
        }
    }

    public List getOutgoingMessages() throws RemoteException
    {
        try
        {
            List envelopes = new LinkedList();
            // Same wrap-and-strip loop as the inbox, over the outbox.
            for( Iterator it = m_serviceContext.outboxIterator(); it.hasNext(); )
            {
                XQEnvelope envelope = (XQEnvelope)it.next();
                
                envelope = stripBPHeaders( envelope );
                
                XQEnvelopeReference envelopeRef = new XQEnvelopeReference( m_locationContext, envelope );
                envelopes.add( exportSubObject( envelopeRef ) );
            }
            return envelopes;
        }
        catch( RunException e )
        {
            throw new RemoteException( "Method 'getOutgoingMessages' failed", e );
        }
    }

    public List getFaultMessages() throws RemoteException
    {
        try
        {
            List envelopes = new LinkedList();
            // Same wrap-and-strip loop again, over the fault box.
            for( Iterator it = m_serviceContext.faultboxIterator(); it.hasNext(); )
            {
                XQEnvelope envelope = (XQEnvelope)it.next();
                
                envelope = stripBPHeaders( envelope );
                
                XQEnvelopeReference envelopeRef = new XQEnvelopeReference( m_locationContext, envelope );
                envelopes.add( exportSubObject( envelopeRef ) );
            }
            return envelopes;
        }
        catch( RunException e )
        {
            throw new RemoteException( "Method 'getFaultMessages' failed", e );
        }
    }
    
    /**
     * Returns env itself when its message holds no process state. Otherwise it returns a copy in
     * which only the copied message has the state stripped.
     */
    private XQEnvelope stripBPHeaders( XQEnvelope env )
    {
        XQMessage msg = env.getMessage();

        if( ItineraryEngine.hasProcessState( msg ) )
        {
            //if the message contains process state, clone the envelope and message
            //and then strip the bp headers
            XQEnvelope result = (XQEnvelope)env.clone();
            // The message is cloned as well as the envelope, and the clone is placed into the
            // cloned envelope, so stripProcessState works only on copies.
            msg = (XQMessage)msg.clone();
            
            XQProcessInstanceSerializer.stripProcessState( msg );
            
            result.setMessage( msg );
            
            return result;
        }
        else
        {
            //no bp headers in the message, so return the input
            return env;
        }
    }

    public boolean hasNextIncoming() throws RemoteException
    {
        // Passed through without wrapping or exception translation.
        return  m_serviceContext.hasNextIncoming();
    }

    public com.bradetec.esb.run.handlers.service.XQEnvelopeReference getNextIncoming() throws RemoteException
    {
        try
        {
            // Whatever the context returns as next incoming is used; null means none is available
            // and is passed back as null.
            XQEnvelope envelope = m_serviceContext.getNextIncoming();
            if( envelope == null )
            {
                return null;
            }
            
            // Process state is stripped here as in the list methods, so single-envelope access and
            // list access show callers the same headers.
            envelope = stripBPHeaders( envelope );
            
            XQEnvelopeReference envelopeRef = new XQEnvelopeReference( m_locationContext, envelope );
            return (com.bradetec.esb.run.handlers.service.XQEnvelopeReference)exportSubObject( envelopeRef );
        }
        catch( RunException e )
        {
            throw new RemoteException( "Method 'getNextIncoming' failed", e );
        }
    }

    public com.bradetec.esb.run.handlers.service.XQEnvelopeReference getFirstIncoming() throws RemoteException
    {
        try
        {
            // First-incoming follows the same null check, strip and export steps as next-incoming.
            XQEnvelope envelope = m_serviceContext.getFirstIncoming();
            if( envelope == null )
            {
                return null;
            }
            
            envelope = stripBPHeaders( envelope );
            
            XQEnvelopeReference envelopeRef = new XQEnvelopeReference( m_locationContext, envelope );
            return (com.bradetec.esb.run.handlers.service.XQEnvelopeReference)exportSubObject( envelopeRef );
        }
        catch( RunException e )
        {
            throw new RemoteException( "Method 'getFirstIncoming' failed", e );
        }
    }

    /**
     * Returned as the context gives it, with no translation.
     */
    public int getCurrentListener() throws RemoteException
    {
        return  m_serviceContext.getCurrentListener();
    }

    public String getEntryEndpoint() throws RemoteException
    {
        return m_serviceContext.getEntryEndpoint();
    }

    public com.bradetec.esb.run.handlers.service.XQAddressReference getRMEAddress() throws RemoteException
    {
        try
        {
            // The RME address is wrapped in an XQAddressReference only when present; otherwise
            // null.
            XQAddress rmeAddress = m_serviceContext.getRMEAddress();
            if( rmeAddress == null )
            {
                return null;
            }
            XQAddressReference rmeAddressRef = new XQAddressReference( m_locationContext, rmeAddress );
            return (com.bradetec.esb.run.handlers.service.XQAddressReference)exportSubObject( rmeAddressRef );
        }
        catch( RunException e )
        {
            throw new RemoteException( "Method 'getRMEAddress' failed", e );
        }
    }
    
    public com.bradetec.esb.run.handlers.service.XQProcessContextReference getProcessContext() throws RemoteException
    {
        try
        {
            // The process context is wrapped without any stripping; only envelopes go through
            // stripBPHeaders.
            XQProcessContext processContext = m_serviceContext.getProcessContext();
            if( processContext == null )
            {
                return null;
            }
            XQProcessContextReference processContextRef = new XQProcessContextReference( m_locationContext, processContext );
            return (com.bradetec.esb.run.handlers.service.XQProcessContextReference)exportSubObject( processContextRef );
        }
        catch( RunException e )
        {
            throw new RemoteException( "Method 'getProcessContext' failed", e );
        }
    }
}
