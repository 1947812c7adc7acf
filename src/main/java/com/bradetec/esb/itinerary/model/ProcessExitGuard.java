package com.bradetec.esb.itinerary.model;

import com.bradetec.esb.framework.EsbMessageExchange;
import com.bradetec.esb.itinerary.engine.XQProcessInstance;
import com.bradetec.esb.process.model.Token;
import com.bradetec.esb.process.model.impl.DefaultGuard;
import com.bradetec.xq.XQAddress;
import com.bradetec.xqimpl.common.XQAbstractAddressImpl;
import com.bradetec.xqimpl.envelope.XQAddressFactoryImpl;
import com.bradetec.xqimpl.envelope.XQProcessStepRoutingAddressImpl;

import java.util.Set;

/**
 * Custom Guard implementation to evaluate exit of the process, either implicitly or explicitly.
 */
public class ProcessExitGuard extends DefaultGuard
{
	private boolean m_isImplicit;
	private XQAbstractAddressImpl m_exitStepAddr;
	private boolean m_evaluateExit;
	
	public ProcessExitGuard(ItineraryEndNode endNode)
	{
		super("Destination node " + endNode.getId());
		m_isImplicit = endNode.isImplicit();
		m_exitStepAddr = (XQAbstractAddressImpl)endNode.getEndpointRef();
	}
	
	public void setExitEvaluation(boolean value)
	{
		m_evaluateExit = value;
	}

	/**
	 * Null, composite, fault and rme tokens evaluate to false; NullTokens and implicit exits evaluate to true.
	 * <br>
	 * For explicit exits the destination address of the message is compared with the exit step address.
	 * When exit evaluation is enabled, a token that is not rejected is accepted only at an exit
	 * step, unless the explicit address comparison already decided the result.
	 */
    public boolean evaluate( Token token )
    {
    	boolean result = true;
    	
        if( token != null
            && !(token instanceof CompositeToken)
            && !token.isTokenOfType( Token.Type.FAULT, false )
            && !token.isTokenOfType( Token.Type.RME, false )
            )
        {
            if( !token.isTokenOfType( Token.Type.NULL, false )
            		 && !m_isImplicit 
            		 )
            {
            	//NOTE that we are reading the dest addr out of the msg for explicit exits and not the token.
                EsbMessageExchange messageExchange = (EsbMessageExchange) token.getData();
            	
                XQAddress messageDestination = messageExchange.getDestinationAddress();
            	
            	if ( messageDestination instanceof XQProcessStepRoutingAddressImpl )
                {
                    //only checks the name of the destionation and does not consider the scope
                    return messageDestination.equals( m_exitStepAddr );
                }
            }
        }
        else
        {
            result = false;
        }
        
        if ( m_evaluateExit && result )
        {
        	/*
        	 * NOTE that we are reading the dest addr out of the msg for explicit exits and
        	 * not the token.
        	 */
        	result = evaluateExitStep( token );
        }
        
        
        return result;
    }
    

	/**
	 * Evaluates whether entity mapped to the destination node is an exit step and the token should be consumed or not. 
	 * @param token
	 * @return boolean; true if an exit step  else false
	 */
	protected static boolean evaluateExitStep( Token token )
	{
		boolean isExitStep = false;
		EsbMessageExchange mex = (EsbMessageExchange)token.getData();
		
		//compare the provided destinationAddress with provided set of addresses
		XQAddress messageDestination = mex.getDestinationAddress();
		
		//in case of responseToReplyTo, the reset DestinationAddress to the msg replyTo
		if (mex.isResponseToReplyTo())
		{
			messageDestination = XQAddressFactoryImpl.getReplyToStatic();
		}
 	    		
		//need to figure out if the current step is an exit step
		XQProcessInstance procInst = (XQProcessInstance)token.getProcessInstance();
		Set exitAddresses = procInst.getNextAddresses( token );
		if (exitAddresses != null)
		{
			isExitStep = exitAddresses.contains(messageDestination);
		}
		else if ((token.getFromActivityNode() instanceof ItineraryStartNode))
		{
			isExitStep = true;
		}
		
		return isExitStep;
	}
}
