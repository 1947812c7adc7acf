package com.bradetec.esb.itinerary.model;

import com.bradetec.esb.process.mapping.MessageMapper;

/**
 * Interface for nodes that are capable of transforming messages
 * 
 *
 */
public interface MappingCapable
{
	/**
	 * Set the message mapper that will be used to transform messages
	 * @param messageMapper mapper
	 */
	public void setMessageMapper(MessageMapper messageMapper);
	
	/**
	 * Gets the message mapper
	 * @return message mapper
	 */
	public MessageMapper getMessageMapper();
	
}
