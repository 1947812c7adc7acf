/*
 * Terminal node of an itinerary that ends the process flow. activate writes the complete step name
 * into the exchange's parameters before the inherited activation runs. execute uses the inherited
 * terminate behaviour, except in a test container: there the exchange first goes to RunDebugUtil,
 * and if that helper handles it, the token stored on the input message is returned instead.
 * Otherwise, when the input message has a reply-to, a "Process terminated successfully" text is
 * sent back to the caller. Parameters and message mapping are not kept: the getters return null
 * and the setters discard their argument.
 */
package com.bradetec.esb.itinerary.model;

import com.bradetec.esb.framework.EsbMessageExchange;
import com.bradetec.esb.itinerary.engine.XQProcessInstance;
import com.bradetec.esb.process.mapping.MessageMapper;
import com.bradetec.esb.process.model.ActivityGroup;
import com.bradetec.esb.process.model.Scope;
import com.bradetec.esb.process.model.Token;
import com.bradetec.esb.process.model.impl.DefaultScope;
import com.bradetec.esb.process.model.impl.DefaultTerminateNode;
import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQParameters;
import com.bradetec.xqimpl.common.XQAbstractAddressImpl;
import com.bradetec.xqimpl.envelope.XQAddressFactoryImpl;
import com.bradetec.xqimpl.service.XQContainer;
import com.bradetec.xqimpl.service.XQMessageInternal;

public class TerminateStepNode extends DefaultTerminateNode implements EsbNode, FlowTerminationNode
{
    private XQAddress m_endpointRef;
    private Scope m_scope;

    public TerminateStepNode( String id, String stepName, ActivityGroup parent )
    {
        super( id, parent );
        // Default address built from the step name; setEndpointRef replaces it, and getEndpointRef
        // returns whichever value is current.
        m_endpointRef = new XQAbstractAddressImpl( "InternalStep.Terminate", 1, stepName );
        // Each node gets its own scope named after its id, and getScope returns that same object
        // every time.
        m_scope = new DefaultScope(id);

    }

    public void setEndpointRef(XQAddress endpointRef)
    {
        m_endpointRef = endpointRef;
    }

    public boolean activate( Token token )
    {
        XQParameters params = ((EsbMessageExchange)token.getData()).getXQParameters();
		XQProcessInstance procInst = (XQProcessInstance)token.getProcessInstance();
		String stepName = procInst.getCompleteStepName( m_displayName );
		// The step parameter is written before super.activate, so it already names this step when
		// the inherited activation runs.
		params.setParameter( "SonicXQ.ProcessStep", 1, stepName );
        
        return super.activate( token );
    }

    public Token execute( Token token )
    {
        // Only a test container bypasses the inherited terminate behaviour; in every other case
        // execution goes straight to super.execute.
        if (XQContainer.isTestContainer()) {
            return handleTestMode(token);
        }
        
        return super.execute(token);
    }
    
    private Token handleTestMode(Token token)
    {
        EsbMessageExchange mex = (EsbMessageExchange)token.getData();
        // Immediate exchanges skip the debug helper and go directly to the reply logic below.
        if (!mex.isExchangeImmediate()) {
            boolean result = RunDebugUtil.execute(mex, token, this);
            // When the helper reports true, processing continues with the token held in the input
            // message's "TOKEN" sideband property rather than the token passed in.
            if (result) {
                XQMessageInternal msgInternal = 
                    (XQMessageInternal)((EsbMessageExchange)token.getData()).getInputMessage();
                return (Token)msgInternal.getSidebandProperty("TOKEN");
            }
        }
        
        // reply to the caller, if any, that the process terminated
        XQMessage msg = mex.getInputMessage();
        try {
            // With no reply-to there is no one to notify, so the token is returned without
            // touching the message.
            if (msg.getReplyTo() == null) {
                return token;
            }
            // Every existing part is dropped, so the caller receives only the single text/plain
            // notice.
            msg.removeAllParts();
            msg.addPart(msg.createPart("Process terminated successfully ... ", "text/plain"));
            XQProcessInstance procInst = (XQProcessInstance)token.getProcessInstance();
            // Setting the static reply-to address as the destination before dispatch makes the
            // exit or RME dispatch route the notice back to the caller.
            mex.setDestinationAddress(XQAddressFactoryImpl.getReplyToStatic());
            ItineraryEndNode.dispatchMessageToExitorRME(token, procInst);
        } catch (Throwable ex) {
            //our work is done !
        }
        return token;
    }

    /**
     * The token is ignored, so every token sees the same address.
     */
    public XQAddress getEndpointRef(Token token)
    {
        return m_endpointRef;
    }

    public XQParameters getXQParameters( )
    {
        return null;
    }

    public void setXQParameters(XQParameters params)
    {
        return;
    }

    public Scope getScope()
    {
        return m_scope;
    }

	public MessageMapper getMessageMapper() 
	{
		return null;
	}

	public void setMessageMapper(MessageMapper msgMapper)
	{	
		
	}

}
