package com.bradetec.esb.itinerary.model;

import com.bradetec.esb.framework.EsbMessageExchange;
import com.bradetec.esb.itinerary.engine.XQProcessInstance;
import com.bradetec.esb.process.model.ActivityNode;
import com.bradetec.esb.process.model.Token;
import com.bradetec.esb.process.model.impl.DefaultInitialNode;
import com.bradetec.xqimpl.service.XQContainer;
import com.bradetec.xqimpl.util.XQParametersImpl;

/**
 * This is the first node in the graph.
 * It contains onEntry action that is executed before the activation of the process.
 * The data object of the token is an EsbMessageExchange carrying the message to be
 * sent to the first Itinerary Step; its destination address is set to the address
 * of the next node.
 * Also note that this class is Thread-safe and can be called by multiple tokens
 * simultaneously
 * 
 */
public class ItineraryStartNode extends DefaultInitialNode
{
	private boolean m_isContinuation;
	private boolean m_isEmptyProcess;
	    

    /**
     * Constructor
     */
    public ItineraryStartNode(ESBProcess parent)
    {
        super("initialNode", parent);
    }
    
    /**
     * Set empty process
     * @param isEmptyProcess set empty process flag (to execute tokens as pass-through)
     */
    public void setEmptyProcess(boolean isEmptyProcess)
    {
    	this.m_isEmptyProcess = isEmptyProcess;
    }
    
    /**
     * Set continuation to ensure that tokens entering here does not require any
     * special processing.
     * @param isContinuation continuation?
     */
	public void setContinuation(boolean isContinuation) 
	{
		this.m_isContinuation = isContinuation;
		// A continuation is never also treated as an empty process.
		this.setEmptyProcess(false);
	}
	
    /**
     * Execute node.
     * Ensure that the message has the necessary ESB engine specific data
     * 
     * @param token token
     * @return Token token
     */
    public Token execute(Token token)
    {
    	// Continuation tokens skip parameter and address setup and the base execute, and are
    	// returned as-is.
    	if (m_isContinuation) 
    	{
    		// remove the C10N flag (to allow additional continuations if necessary)
    		token.unTagType(Token.Type.C10N);
    		return token;
    	}
    	
    	if (m_isEmptyProcess) 
    	{
        	XQProcessInstance procInst = (XQProcessInstance)token.getProcessInstance();
        	// In an empty process the start node links straight to the end node. Tokens are
        	// created there, bypassing super.execute.
        	ActivityNode nextNode = m_outgoingEdges[0].getDestination();
        	
    		assert nextNode instanceof ItineraryEndNode;
    		
        	return ItineraryEndNode.createTokens(procInst, token, this);
    	} 
    	else 
    	{
    		// update the destination address based on the next node
        	XQProcessInstance procInst = (XQProcessInstance)token.getProcessInstance();
    		if (procInst.isSubProcess()) 
    		{
    			// Only sub-processes get the container and application name parameters.
    			populateXQParameters(token);
    		}
            
        	ActivityNode nextNode = m_outgoingEdges[0].getDestination();
        	if (nextNode instanceof EsbNode) 
        	{
        		// Resolved per token, so an expression address may give each message its own.
        		((EsbMessageExchange)token.getData()).setDestinationAddress(((EsbNode)nextNode).getEndpointRef(token));
        	}
    	}
    	
		return super.execute(token);
    }
    
    /**
     * Populate default XQParameters
     * 
     * @param token token
     */
    
    protected void populateXQParameters(Token token)
    {
    	EsbMessageExchange mex = (EsbMessageExchange)token.getData();
    	
        // Requires the exchange's parameters to be an XQParametersImpl.
        XQParametersImpl runtimeParams = (XQParametersImpl)mex.getXQParameters(); 
        
        // set the container and application names as string parameters
        runtimeParams.setParameter(
                "SonicXQ.ContainerName",
                1,
                XQContainer.getXQContainerName());  

        runtimeParams.setParameter(
                "SonicXQ.ApplicationName",
                1,
                ((ESBProcess)this.getParentGroup()).getDisplayName());  
    }    
    
	/**
	 * For initial node.
	 * Executes the onEntry actions unless this is a continuation
	 * @param token token
	 * @return activate
	 */
	public boolean activate(Token token)
	{		
		// Continuations skip all onEntry actions.
		if (!m_isContinuation) 
		{
			// Node-level and global onEntry actions run first, then the process object's own
			// onEntry action if one is set.
			executeActionList(m_onEntry, m_process.getGlobalOnEntryAction(), token);
			
			// execute the object-level onEntry action
			if (m_process.getOnEntryAction() != null)
			{
				executeActionList(null, m_process.getOnEntryAction(), token);
			}
			
			return super.activate(token);			
		}
		
		return true;
	}	
	
	/**
	 * Complete
	 * @param token token
	 * @return completed
	 */
	public boolean deactivate(Token token)
	{
		// Continuations skip onExit actions.
		if (!m_isContinuation) 
		{
			executeActionList(m_onExit, m_process.getGlobalOnExitAction(), token);
			return super.deactivate(token);
		}
		
		return true;
	}


}
