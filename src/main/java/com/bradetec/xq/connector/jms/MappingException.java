package com.bradetec.xq.connector.jms;

import com.bradetec.xq.XQException;

/**
 * Base exception for all Mapping exceptions.
 * 
 */
public class MappingException extends XQException 
{
	/**
	 *  Constructor 
	 */
	public MappingException(String reason)
	{
		super(reason);
	}
		
	/**
	 *  Constructor 
	 */
	public MappingException(Throwable exception)
	{
		super(exception);        
	}
}
