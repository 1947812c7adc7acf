package com.bradetec.esb.itinerary.model;

import com.bradetec.esb.framework.EsbMessageExchange;
import com.bradetec.esb.itinerary.engine.ItineraryEngine;
import com.bradetec.esb.itinerary.engine.XQProcessInstance;
import com.bradetec.esb.process.model.ActivityNode;
import com.bradetec.esb.process.model.Token;
import com.bradetec.esb.process.model.impl.DefaultGuard;
import com.bradetec.xq.XQAddress;
import com.bradetec.xqimpl.common.XQAbstractAddressImpl;
import com.bradetec.xqimpl.envelope.XQProcessStepRoutingAddressImpl;
import com.bradetec.xqimpl.service.MessageSendingHelper;

/**
 * Guard implementation to determine if the token is addressed to the destination
 * node and may be processed within this container, or needs to be set up for
 * inter-container dispatch.
 * 
 */

public class NextAddressGuard extends DefaultGuard
{
	private ActivityNode m_destStepNode;
	private XQAbstractAddressImpl m_destNodeAddr;
	private boolean m_isIntraContainer;

    /**
     * Constructor
     * @param esbStepNode destination step node
     */
    public NextAddressGuard(ActivityNode esbStepNode)
    {
        // set the message
        super("Destination node " + esbStepNode.getId());
        
        this.m_destStepNode = esbStepNode;
        
        // Reads the configured address by passing a null token.
        m_destNodeAddr = (XQAbstractAddressImpl)((EsbNode)m_destStepNode).getEndpointRef(null);
        
        // expression addresses are resolved per token
        if ( m_destNodeAddr != null && m_destNodeAddr.getType() == 4) 
        {
        	// Null marks the address for resolution per token in evaluate, where the
        	// intra-container flag is recomputed.
        	m_destNodeAddr = null;
        } 
        else if( m_destNodeAddr != null ) 
        {
        	m_isIntraContainer = ItineraryEngine.useIntraContainerDispatch(m_destNodeAddr);
        }
    }

    /**
     * Evaluate this token with respect to this destination's addressing
     * @param token token in flight
     * @return acceptance state
     */
    public boolean evaluate(Token token)
    {
    	boolean accept = false; 
    	
    	// Composite, fault, RME and NULL tokens, and tokens without data, never match.
    	if (token != null && !(token instanceof CompositeToken) && 
    			!token.isTokenOfType(Token.Type.FAULT, false) && 
    			!token.isTokenOfType(Token.Type.RME, false) &&
    			!token.isTokenOfType(Token.Type.NULL, false) &&
    			token.getData() != null)
    	{
    		EsbMessageExchange mex = (EsbMessageExchange)token.getData();
    		XQAddress messageDestination = mex.getDestinationAddress();
    		
    		if (messageDestination == null) 
    		{
    			return false;
    		}

    		// Local copies keep per-token resolution from overwriting shared fields, since one
    		// guard evaluates many tokens.
    		boolean isIntraContainer = m_isIntraContainer;
    		XQAbstractAddressImpl destNodeAddr = m_destNodeAddr;
    		
    		if(destNodeAddr == null)
    		{
    			destNodeAddr = (XQAbstractAddressImpl)((EsbNode)m_destStepNode).getEndpointRef(token);
    			isIntraContainer = ItineraryEngine.useIntraContainerDispatch(destNodeAddr);
    		}
    		
    		// Identity is checked first, then relaxedEquals.
    		if (messageDestination == destNodeAddr || destNodeAddr.relaxedEquals(messageDestination)) 
    		{
    			// For another container, setupInterContainerDispatch records the destination node
    			// and returns false, so the guard rejects local processing.
    			accept = isIntraContainer || setupInterContainerDispatch(token, m_destStepNode);
    		} 
    		else 
    		{
    			// is it an expression address?
        		if (messageDestination.getType() == 4) 
    			{
        			// route to the destination node's address
    				accept = isIntraContainer || setupInterContainerDispatch(token, destNodeAddr, m_destStepNode);
    			} 
    			else if (messageDestination instanceof XQProcessStepRoutingAddressImpl)
    			{
    				// a criteria focused around step hence, it is okay to match the wrong address type
    				XQProcessStepRoutingAddressImpl routingAddr = (XQProcessStepRoutingAddressImpl)messageDestination;
    				// A routing address matches on process name and step display name, regardless
    				// of address type.
    				String processName = routingAddr.getName();
    				
    				if (m_destStepNode.getParentProcess().getProcessName().equals(processName))
					{
    					String stepName = routingAddr.getStepName();
						if (m_destStepNode.getDisplayName().equals(stepName)) 
	    				{
	    					accept = isIntraContainer || setupInterContainerDispatch(token, destNodeAddr, m_destStepNode);
	    				}    					
					}
    			}

    		}
    		
    		// The sender is set to the process name only for tokens accepted for local processing.
    		if (accept && isIntraContainer)
    		{
            	XQProcessInstance procInst = (XQProcessInstance)token.getProcessInstance();
    	        MessageSendingHelper.setSender(mex.getInputMessage(), procInst.getProcessDefinition().getProcessName());
    		}
    	}
        
        return accept;
    }
    
    private static boolean setupInterContainerDispatch(Token token, ActivityNode destStepNode)
    {
		// populate the destination token with the next one
		token.setDestinationNode(destStepNode);
		
		// false because we do NOT want intra container dispatching
		return false;
    }

    /**
     * This overload also overwrites the exchange's destination with the node's address.
     */
    private static boolean setupInterContainerDispatch(Token token, XQAbstractAddressImpl nextAddress, ActivityNode destStepNode)
    {
		// populate the destination token with the next one
		token.setDestinationNode(destStepNode);
		
		// set the address to which the esb engine will send the message to.
		// this is specifically useful for the case when copies of the same 
		// token are being routed to different component destinations.
		((EsbMessageExchange)token.getData()).setDestinationAddress(nextAddress);
		
		
		// false because we do NOT want intra container dispatching
		return false;
    }
    
    
}
