/*
 * Holds ESB JMS address properties; both constructors hand straight to the base class, one from a
 * direction string and one from an existing instance.
 */
package com.bradetec.xqimpl.invkimpl.wsif.providers.esb;

import com.bradetec.xqimpl.invkimpl.wsif.providers.common.BaseEsbWsifJmsProperties;

import org.apache.wsif.WSIFException;

/**
 * Container class used to store ESB JMS Address properties.
 * 
 */
public class ESBWSIFJMSProperties extends BaseEsbWsifJmsProperties {

	public ESBWSIFJMSProperties(String direction)throws WSIFException
	{
		super(direction);
	}
	
    public ESBWSIFJMSProperties(ESBWSIFJMSProperties props)throws WSIFException
	{
		super(props);
	}
}
