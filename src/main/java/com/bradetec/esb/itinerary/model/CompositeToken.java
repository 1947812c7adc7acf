package com.bradetec.esb.itinerary.model;

import com.bradetec.esb.framework.EsbMessageExchange;
import com.bradetec.esb.process.engine.ProcessInstance;
import com.bradetec.esb.process.model.ActivityNode;
import com.bradetec.esb.process.model.Token;
import com.bradetec.esb.process.model.impl.DefaultToken;
import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Wrapper class around a collection of tokens. Composite tokens are populated
 * at the end of the parallel step and represent that collection of tokens that
 * would be next sent to the next ESB step.
 * The control flow logic can extract the tokens from the composite token and 
 * perform appropriate operations (generally sending them out to the next 
 * itinerary steps)
 *
 */
public class CompositeToken extends DefaultToken
{
	
	// private statics
	public static final String COMPOSITE_TOKEN_INDEX = "COMPOSITE_TOKEN_INDEX";

	// Member variables
	private List<Token> m_tokens = new ArrayList<Token>();
	/**
	 * Counter for the next added token's index. It only grows, so indices follow the order of
	 * addTokens, starting at 0.
	 */
	private int m_index = 0;
	
	/**
     * Constructor
     * @param fromActivityNode from
     * @param procInst process instance
     */	
	public CompositeToken(ActivityNode fromActivityNode, ProcessInstance procInst) 
	{
		
		super(fromActivityNode, procInst, null);
	}
	
	/**
	 * initialize
	 */
	protected void init() 
	{
		// no-op to prevent messing with sibling token structures
	}

	/**
	 * Add new token
	 * @param token
	 */
	public void addToken(Token token) 
	{
		m_tokens.add(token);
		// Each added token is tagged with its position as a decimal string. For example, the third
		// token added gets "2".
		token.setProperty(COMPOSITE_TOKEN_INDEX, (m_index++)+"");
	}
	
	/**
	 * Returns the live list, so changes made by the caller are seen by this composite.
	 */
	public List<Token> getTokens() 
	{
		return m_tokens;
	}
	
	/**
	 * Tokens in the given list keep whatever COMPOSITE_TOKEN_INDEX they already carry, and the
	 * counter is not reset.
	 */
	public void setTokens(List<Token> tokens) 
	{
		m_tokens = tokens;
	}
	
	/**
	 * Builds one token per next address, each with its own cloned exchange pointed at that
	 * address. An empty set yields a composite with no tokens.
	 */
	public static <T extends EsbMessageExchange> CompositeToken createCompositeToken(ActivityNode node, Token token, T mex, Set<XQAddress> nextAddresses) 
	{
		CompositeToken resultToken = new CompositeToken(node, token.getProcessInstance());
		XQMessage inputMsg = mex.getInputMessage();
	
		XQMessage newMsg = null;
		boolean firstMsg = true;
		
		for (XQAddress address : nextAddresses) 
		{
			T newMex = (T)mex.clone();
			newMex.setDestinationAddress(address);
			
			if (firstMsg) 
			{
				firstMsg = false;
				// The first copy reuses the original input message and later copies get clones.
				// With three addresses there is one original and two clones, and set iteration
				// order decides which address gets the original.
				newMsg = inputMsg;
			} 
			else 
			{
				newMsg = (XQMessage) inputMsg.clone();
			}
			
			newMex.setInputMessage(newMsg);
			
			Token newToken = token.changeOwnership(node, true);
			newToken.setData(newMex);
			resultToken.addToken(newToken);
		}
		
		return resultToken;
	}

}
