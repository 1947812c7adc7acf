package com.bradetec.esb.itinerary.model;

import com.bradetec.esb.process.model.ActivityNode;
import com.bradetec.esb.process.model.Token;
import com.bradetec.xq.XQInitContext;
import com.bradetec.xq.XQService;
import com.bradetec.xq.XQServiceContext;
import com.bradetec.xq.XQServiceException;
import com.bradetec.xqimpl.service.XQContainer;
import com.bradetec.xqimpl.service.XQMessageInternal;

/**
 * Service that helps invoke specific flow termination steps.
 * 
 * WARNING!!!!!! This is a test service that only acts in a test container.
 * No Production code should depend on it.
 *
 */
public class InvokeStepService implements XQService
{

	public void destroy()
	{
		//do nothing		
	}

	public void init(XQInitContext initial) throws XQServiceException
	{
		
	}

	public void service(XQServiceContext context) throws XQServiceException
	{
		// Outside a test container the message passes through untouched.
		if(XQContainer.isTestContainer())
		{
			XQMessageInternal msgInternal = (XQMessageInternal)context.getFirstIncoming().getMessage();
			// Token and node come from the "TOKEN" and "NODE" sideband properties. If either is
			// missing, nothing is executed.
			Token token = (Token)msgInternal.getSidebandProperty("TOKEN");
			ActivityNode node = (ActivityNode)msgInternal.getSidebandProperty("NODE");
			if ((token != null) && (node != null))
			{
				Token resultToken = null;
				
				// Only FlowTerminationNode implementations may be executed through this service.
				if (!(node instanceof FlowTerminationNode)) 
				{
					throw new IllegalStateException("Invoke step service cannot invoke: " + node + " as it is not a flow termination node" );
				}

				resultToken = node.execute(token);
				
				if (resultToken == null) 
				{
					throw new IllegalStateException(node + " did not return any valid tokens");
				}
				
				// The executed token is written back under "TOKEN" for the caller to read.
				msgInternal.addSidebandProperty("TOKEN", resultToken);
			}
		}
	}

}
