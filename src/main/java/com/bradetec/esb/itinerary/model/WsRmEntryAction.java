package com.bradetec.esb.itinerary.model;

import com.bradetec.esb.framework.EsbMessageExchange;
import com.bradetec.esb.itinerary.engine.ItineraryException;
import com.bradetec.esb.itinerary.engine.ProcessInstanceProps;
import com.bradetec.esb.itinerary.engine.XQProcessInstance;
import com.bradetec.esb.process.engine.StopTokenProcessing;
import com.bradetec.esb.process.model.Action;
import com.bradetec.esb.process.model.ActivityEdge;
import com.bradetec.esb.process.model.ActivityNode;
import com.bradetec.esb.process.model.Token;
import com.bradetec.esb.ws.rm.IWSRMEngine;
import com.bradetec.xq.XQEndpointException;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQParameters;
import com.bradetec.xq.XQQualityofService;
import com.bradetec.xqimpl.config.XQEndpointConfig;
import com.bradetec.xqimpl.endpoint.container.Endpoint;
import com.bradetec.xqimpl.endpoint.container.EndpointManager;
import com.bradetec.xqimpl.service.XQMessageInternal;
import com.bradetec.xqimpl.ws.addressing.AddressingUtils;
import com.bradetec.xqimpl.ws.addressing.WSAHeaders;
import com.bradetec.xqimpl.ws.rm.handlers.InboundRMHandler;

import javax.jms.JMSException;

import progress.message.jimpl.Topic;

/**
 * This action finds the WS-RM state information in the inbound message and serializes the ws rm engine
 * state and the WS-Addressing headers into the xq parameters and the process instance properties.
 * Fault messages are sent to the asynchronous WS fault topic and stop the token processing.
 */
public class WsRmEntryAction implements Action 
{
    /**
     * Executes the actions associated with this ActionNode in relation to the supplied Token's type.
     * 
     * @param  token - Token of the object to operate on
     * @param  actionType - Action Type for this execution call
     * @param targetNode
     * @param targetEdge
     */
    public void execute(Token token, Action.Type actionType, ActivityNode targetNode, ActivityEdge targetEdge)
    {
        EsbMessageExchange mex = (EsbMessageExchange)token.getData();
        XQMessage message = mex.getInputMessage();
        
        boolean isWSA = false;
        try {
            isWSA = (message.getHeaderValue("X-HTTP-SOAPVersion") != null) ;
        } catch (XQMessageException e1) {
            e1.printStackTrace();
        }
        if (!isWSA) {
            return;
        }
        
        if (targetNode != null && targetNode instanceof EsbNode) {
            //process the message headers looking for the WS-RM state
              
            try
            {
                XQProcessInstance procInst = (XQProcessInstance)token.getProcessInstance();
                InboundRMHandler rmHandler = new InboundRMHandler(message, procInst);
                
                if(rmHandler.hasRMState()) {
                    //Process fault messages.
                    WSAHeaders header = rmHandler.getWSAHeaders();
                    if (header != null)
                    {
                        org.apache.axis.message.addressing.Action action = header.getAction();
                        if (action != null && AddressingUtils.isFaultURI(action.toString()))
                        {
                            sendWSFaultMessage(message);
                            throw new StopTokenProcessing(token);
                        }
                    }
    
                    //Store the WS-RM state in the xq parameters.
                    serializeRMParameters( mex.getXQParameters(), rmHandler, procInst.getProcessInstanceProperties() );
                }
            } 
            catch (StopTokenProcessing e) 
            {
            	throw e;
            }
            catch (Throwable e) 
            {
            	throw new ItineraryException(e, "Error while processing WS-RM information", token);
            }
        }
    }

	private void serializeRMParameters( XQParameters inParams, InboundRMHandler rmHandler, ProcessInstanceProps procInstProps )
	{
		if (inParams == null)
		{
			return;
		}
	
		IWSRMEngine rmEngine = rmHandler.getRMEngine();
		if (rmEngine != null)
		{
			String wsRMEngineStr = rmEngine.serialize();
			inParams.setParameterObject("SonicESB.RM.SequenceMap", 1, wsRMEngineStr );
			procInstProps.getAllProcessProps().setProperty("SonicESB.RM.SequenceMap", wsRMEngineStr);
		}
		
		WSAHeaders wsaHeaders = rmHandler.getWSAHeaders();
		if (wsaHeaders != null)
		{
			inParams.setParameterObject("SonicESB.RM.WSAHeaders", 3, wsaHeaders );
			if (wsaHeaders.getSOAPEnvelope() != null)
			{
				procInstProps.getAllProcessProps().setProperty("SonicESB.RM.WSAHeaders", wsaHeaders.getSOAPEnvelope());
			}
		}
	}
	
	private void sendWSFaultMessage(XQMessage message) throws XQEndpointException, JMSException {
		
		XQMessageInternal internalMsg = (XQMessageInternal) message;
		String entryEndpointName = (String)internalMsg.getSidebandProperty("SonicESB.OriginalEntryEndpoint");

		if (entryEndpointName != null) {
			
			EndpointManager mgr = EndpointManager.getInstance();
			Endpoint entryEndpoint = (Endpoint)mgr.getEndpoint(entryEndpointName);
			XQEndpointConfig endpointConfig = entryEndpoint.getConfig();
			
			//need to create a local endpoint that will go over the default JMS topic
			//first see if they have overridden the destination name in the system properties
			String destinationName = "SonicESB.AsynchronousWSFault"; 
			try {
				String overrideDestinationName = System.getProperty("SonicESB.DefaultWSFaultTopic");
				if (overrideDestinationName != null) {
					destinationName = overrideDestinationName;
				}
				
			} catch (SecurityException e) {
				//unable to read the system property, use default destination name
			}
			
			endpointConfig =
				EndpointManager.getInstance().createEndpointConfig(
					endpointConfig,
					new Topic(destinationName),
					false);

			Endpoint endpoint =
				EndpointManager.getInstance().createUnregisteredEndpoint(
					endpointConfig,
					true,
					null,
					null);
			
			
			endpoint.sendWithQoS(null,
				false, XQQualityofService.AT_LEAST_ONCE, message);
		}
	}

}
