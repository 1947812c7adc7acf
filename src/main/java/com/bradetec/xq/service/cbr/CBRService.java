package com.bradetec.xq.service.cbr;

import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQInitContext;
import com.bradetec.xq.XQParameters;
import com.bradetec.xq.XQService;
import com.bradetec.xq.XQServiceContext;
import com.bradetec.xq.XQServiceException;
import com.bradetec.xq.service.xcbr.XCBRService;
import com.bradetec.xqimpl.service.XQContainer;
import com.bradetec.xqimpl.util.ObjectPool;
import com.bradetec.xqimpl.util.XQFactory;

/**
The CBR service applies content based routing rules to the incoming envelopes
of a service context, using pooled CBR instances.

XCBR requests are handed to an XCBRService.
*/
public class CBRService implements XQService
{
	/**
	 * Constructor for CBRService.
	 */
	public CBRService()
	{
		super();
	}
	/**
	 * Inherits the javadocs for the XQService interface for this method.
	 */
	public void init(XQInitContext ctx) throws XQServiceException
	{
		XQFactory factory = new CBRFactory();
		factory.setInitInfo(ctx.getParameters(),XQContainer.isCacheEnabled());

		// SonicXQ.ConcurrentCalls sets the pool size, with "16" as the default. A value of -1 also
		// means 16, and a non-numeric value throws NumberFormatException.
		int poolSize = Integer.parseInt(ctx.getParameters().getParameter(
									"SonicXQ.ConcurrentCalls",1, "16"));
		poolSize = poolSize == -1 ? 16 : poolSize;
		m_objectPool = new ObjectPool(factory, poolSize);
		
		// initialize the XCBRService after we successfully init CBR
		m_xcbrService = new XCBRService();
		m_xcbrService.init(ctx);
	}
	/**
	 * Inherits the javadocs for the XQService interface for this method.
	 */
	public void destroy()
	{
		m_objectPool 	= null;
		m_xcbrService 	= null;
	}
	
	/**
	 * Inherits the javadocs for the XQService interface for this method.
	 */	
	public void service(XQServiceContext ctx) throws XQServiceException
	{
		CBR cbr 						= null;
		XQEnvelope env		 			= null;
		
		if(ctx == null)
		{
			throw new XQServiceException("Service Context cannot be null.");
		}
		
		// if this is an XCBR request then invoke
		// the XCBRService to handle it and return
		if(m_xcbrService.isXCBR(ctx))
		{
			m_xcbrService.service(ctx);
			return;
		}
                
		try
		{
			try
			{
				// When the pool returns no instance, the incoming envelopes are not processed.
				cbr	= (CBR)m_objectPool.getInstance(true,"CBR");
				if(cbr != null)
				{
					XQParameters runtimeParams 	= ctx.getParameters();
					cbr.setServiceContext(ctx);
					
					// A single pooled instance processes every incoming envelope of this context,
					// in order.
					while(ctx.hasNextIncoming())
					{
						//Now use CBR to process the message
						env = ctx.getNextIncoming();
						if(env != null)
						{
							cbr.setEnvelope(env);
							cbr.setMessage(env.getMessage());	
							cbr.processRules(runtimeParams);
						}
					}
				}
			}
			catch(XQServiceException e)
			{
				// XQServiceException passes through unchanged, and any other Throwable is wrapped
				// together with its message.
				throw e;
			}
			catch(Throwable t)
			{
				throw new XQServiceException("Error encountered processing content based routing rules: " +t.getMessage(), t);
			}
		}
		//The CBR instance is cleared and added back to the pool to be used again later,
		//whether or not an error occurred.
		finally
		{
			try
			{
				if(cbr != null)
				{
					cbr.clear();
					m_objectPool.putInstance(cbr);
				}
			}
			catch(Throwable t)
			{
				// An exception thrown here replaces any exception already propagating from the try
				// block.
				throw new XQServiceException("Unable to return the CBR instance to Pool: "+t.getMessage(), t);
			}
		}	
	}

	
	/*
	 * Object pool for CBR instances
	 */
	private ObjectPool		m_objectPool  														 = null;

	/*
	 * XCBRService handles the XCBR calls
	 */
	private XCBRService		m_xcbrService							 							 = null;
}
