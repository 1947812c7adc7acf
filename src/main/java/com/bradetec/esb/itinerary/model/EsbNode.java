package com.bradetec.esb.itinerary.model;

import com.bradetec.esb.process.model.ExecutableNode;
import com.bradetec.esb.process.model.Token;
import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQParameters;

/**
 * An ESB activity node (steps, subflows, fault handlers).
 * 
 * @see EsbStepNode
 *
 */
public interface EsbNode extends ExecutableNode,  MappingCapable
{
	public void setEndpointRef(XQAddress endpointRef);
	
	/**
	 * Callers pass a null token to get the configured address without runtime resolution.
	 */
	public XQAddress getEndpointRef(Token token);
	
	public void setXQParameters(XQParameters params);

	/**
	 * return XQParameters.
	 * 
	 * @return XQParameters
	 */
	public XQParameters getXQParameters();
	
}
