/*
 * Reads a JMS endpoint's settings from the inherited parameter set m_params. String settings are
 * read with the second argument 1, and the selectors map and Destination with 3. Numeric getters
 * parse the string and fall back to a fixed default when the setting is missing or unparsable.
 * Boolean getters default to "true" when the setting is absent. Durability is derived from the
 * durable subscriber name.
 */
package com.bradetec.xq.connector.jms;

import com.bradetec.xq.XQEndpointCreationException;
import com.bradetec.xq.XQEndpointException;
import com.bradetec.xqimpl.config.XQEndpointConfig;
import com.bradetec.xqimpl.config.XQEndpointTypeConfig;
import com.bradetec.xqimpl.endpoint.container.EndpointCfg;

import java.util.HashMap;

import javax.jms.Destination;

/**
 * Wrapper class for JMS endpoint parameters.
 * 
 */
public class JMSEndpointCfg extends EndpointCfg 
{
	public JMSEndpointCfg(XQEndpointConfig config, XQEndpointTypeConfig typeConfig) throws XQEndpointCreationException
	{
		super(config, typeConfig);
	}
	
	public String getType()
	{
		return m_params.getParameter("type", 1);
	}
	
	public String getDestinationName()
	{
		return m_params.getParameter("destination", 1);
	}	
	
	public String getMessageSelector()
	{
		return m_params.getParameter("messageSelector", 1);
	}

	/**
	 * Returns null only when no selectors map is configured. If the map has no entry for the
	 * application name, or the entry is not a String, an exception is thrown; a missing entry is
	 * reported as null.
	 */
	public String getSelector(String serviceAppName) throws XQEndpointException
	{
		HashMap selectors =  (HashMap)m_params.getParameterObject("selectors", 3);
		if (null == selectors)
		{
			return null;
		}
		
			
		Object selector = selectors.get(serviceAppName);
		if (!(selector instanceof String))
		{
			throw new XQEndpointException("Both selector must be String. It is "+(selector == null ? null : selector.getClass().getName())+" now.");
		}
		else
		{
			return (String)selector;			
		}
	}
	
	public boolean isSharedSubscriptions()
	{
		String sharedSubscriptions = m_params.getParameter("sharedSubscriptions",
																								 1,
																								 "true");
		
		// Boolean.valueOf yields true only for "true", in any case, so a value such as "yes" gives
		// false. An absent setting takes the default "true" and gives true.
		return Boolean.valueOf(sharedSubscriptions).booleanValue();
	}
	
	public int getFlowToDisk()
	{
		// Integer.parseInt(null) throws NumberFormatException, so a missing setting and a value
		// such as "abc" both leave -1.
		int flowToDiskFlag = -1;										
		
		try
		{
			flowToDiskFlag = Integer.parseInt(m_params.getParameter("flowToDisk", 1));
		}
		catch(Exception e)
		{
		}
		
		return flowToDiskFlag;
	}
	
	/**
	 * hasDestinationObject tests for the same key.
	 */
	public Destination getDestination()
	{
		return (Destination) m_params.getParameterObject("destinationObject", 3);
	}
	
	public boolean hasDestinationObject()
	{
	  return m_params.containsParameter("destinationObject", 3);
	}

	
	public boolean isConcurrentDurableSubscriber()
	{
		String conDurSub = m_params.getParameter("concurrentDurableSubscriber",
																						 1, 
																						 "true");

		return Boolean.valueOf(conDurSub).booleanValue();
	}
	
	/**
	 * The name is trimmed first, so a value of "  " becomes "" and is not durable.
	 */
	public boolean isDurable()
	{
		String durableSubName = getDurableSubscriberName();
		return durableSubName != null && durableSubName.length() > 0;
	}
	
	public String getDurableSubscriberName()
	{
		String durSubName = m_params.getParameter("durableSubscriberName", 
									  											  1);
		if (durSubName != null)
		{
			durSubName = durSubName.trim();
		}
		return durSubName;
	}
	
	public int getPriority()
	{
		int priority = -1;
		
		try
		{
			priority = Integer.parseInt(m_params.getParameter("jmsPriority", 1));
		}
		catch(Exception e)
		{							
		}
		
		return priority;
	}
	
	public int getDeliveryMode()
	{
		// No range check is done: "7" is returned as 7, and a missing or unparsable value gives 1.
		int deliveryMode = 1;
		
		try
		{
			deliveryMode = Integer.parseInt(m_params.getParameter("deliveryMode", 1));
		}
		catch(Exception e)
		{							
		}
		
		return deliveryMode;
	}

	public long getTimeToLive()
	{
		// A missing or unparsable value gives 0.
		long timeToLive = 0L;
		
		try
		{
			timeToLive = Long.parseLong(m_params.getParameter("timeToLive", 1));
		}
		catch(Exception e)
		{							
		}
		
		return timeToLive;
	}		
	
	public long getSendTimeout()
	{
		// A missing or unparsable value, such as "abc", gives 3600000.
		long sendTimeout = 3600000L;
		
		try
		{
			sendTimeout = Long.parseLong(m_params.getParameter("sendTimeout", 1));
		}
		catch(Exception e)
		{							
		}
		
		return sendTimeout;
	}
	
	public int getPrefetchCount()
	{
		// A missing or unparsable value gives 1.
		int prefetchCount = 1;
		try
		{
			prefetchCount = Integer.parseInt(m_params.getParameter("prefetchCount", 1));
		}
		catch(Exception e)
		{
			// Leave default if parsing fails. 
		}		

		return prefetchCount;
	}
	
	public int getPrefetchThreshold()
	{
		// A missing or unparsable value gives 0.
		int prefetchThreshold = 0;
		try
		{
			prefetchThreshold = Integer.parseInt(m_params.getParameter("prefetchThreshold", 1));
		}
		catch(Exception e)
		{								
			// Leave default if parsing fails. 
		}		

		return prefetchThreshold;
	}	
}
