package com.bradetec.xqimpl.envelope;

import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQAddressNotFoundException;
import com.bradetec.xq.XQQualityofService;
import com.bradetec.xqimpl.config.XQConfigManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Endpoint Address Implementation.
 * 
 */
public class EndpointAddressImpl extends AbstractAddressImpl
{
    /**
     * Constructs an endpoint address with best effort quality of service.
     * 
     * @param endpointName String The name of the endpoint.
     */
    public EndpointAddressImpl(String endpointName) throws XQAddressNotFoundException
    {
    	this(endpointName, XQQualityofService.BEST_EFFORT);
    }

    public EndpointAddressImpl(String endpointName, XQQualityofService qos) throws XQAddressNotFoundException
    {
        super(endpointName, qos);
    }
    
    /**
     * verifies that the endpoint is defined.
     */    
    @Override
	protected void init(String endpointName) throws XQAddressNotFoundException
	{
		// The lookup result is discarded; this only proves the endpoint exists.
		try {        	
		    XQConfigManager configManager = XQConfigManager.getInstance(null);
		    // throws exception
		    configManager.lookupEndpointConfig(endpointName);
		}
		catch (Exception e)
		{
			// Any failure, including one from obtaining the config manager, surfaces as
			// XQAddressNotFoundException so constructors report a single exception type.
			throw new XQAddressNotFoundException("Cannot create Endpoint Address for " + endpointName, e);
		}        
	}

    @Override
    protected String getSingleStepName() {
    	// endpoints don't have 'single step names'
    	return null;
    }
    
    /**
     * Get address type as string.
     * @see com.bradetec.xq.XQAddress#getType()
     */
    @Override
    protected String getStepType()
    {
        return "ENDPOINT";
    }


    @Override
    protected XQAddress getStepFaultEndpoint()
    {
    	// endpoints don't have fault endpoints
    	return null;
    }
    
    /**
     * A new empty set is returned on each call, so a caller that modifies it affects no other
     * caller.
     */
    @Override
	protected Set<XQAddress> getStepExitEndpoints() {
    	// endpoints don't have exit launch points
		return new HashSet<XQAddress>(); 
	}    
	
	@Override
    protected XQAddress getStepRejectedMessageEndpoint()
    {
    	// endpoints don't have rejected messages
    	return null;
    }

}
