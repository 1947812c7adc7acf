package com.bradetec.xq.connector.jms;

import com.bradetec.xq.XQEndpoint;
import com.bradetec.xq.XQMessage;
import com.bradetec.xqimpl.endpoint.container.IEndpointRegistry;

/**
 * Interface class to convert between an XQMessage to JMS Message and 
 * vice versa.
 * 
 */
public interface MessageMapper 
{	
	/**
	 * Convert XQ Message to a JMS Message.
	 * @param 	message XQ Message to convert.
	 * @param 	endpoint XQ Endpoint associated with the Message.
	 * @return	Generated JMS Message.
	 * @throws 	MappingException if any issue is encountered.
	 */
	public Object translateInput(XQMessage message, XQEndpoint endpoint) throws MappingException;

	/**
	 * Translate a received JMS Message to a matching XQMessage.
	 * 
	 * @param	message JMS Message to translate to XQ Message.
	 * @param	endpoint XQ Endpoint associated with the Message.
	 * @return	Generated XQMessage.
	 * @throws 	MappingException if any issue is encountered.
	 */	
	public XQMessage translateOutput(Object message, XQEndpoint endpoint) throws MappingException;
	
	/**
	 * Translate a received JMS Message to a matching XQMessage.
	 * 
	 * @param	message JMS Message to translate to XQ Message.
	 * @param	endpoint XQ Endpoint associated with the Message.
	 * @param	registry endpoint registry.
	 * @return	Generated XQMessage.
	 * @throws 	MappingException if any issue is encountered.
	 */	
	public XQMessage translateOutput(Object message, XQEndpoint endpoint, IEndpointRegistry registry) throws MappingException;
}
