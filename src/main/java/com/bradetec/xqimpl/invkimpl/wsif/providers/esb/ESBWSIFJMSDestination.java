package com.bradetec.xqimpl.invkimpl.wsif.providers.esb;

import com.bradetec.esb.visitor.ESBVisitor;
import com.bradetec.esb.visitor.ESBVisitorContext;
import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQLog;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQPart;
import com.bradetec.xq.XQQualityofService;
import com.bradetec.xq.connector.jms.JMSEndpoint;
import com.bradetec.xq.connector.jms.XQJMSMessage;
import com.bradetec.xqimpl.invkimpl.wsif.providers.common.BaseEsbWsifJmsDestination;
import com.bradetec.xqimpl.invkimpl.wsif.providers.common.Constants;
import com.bradetec.xqimpl.invkimpl.wsif.providers.common.GeneralWSInvocationException;
import com.bradetec.xqimpl.util.DOMUtils;
import com.bradetec.xqimpl.util.log.XQLogImpl;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;

import org.apache.wsif.WSIFException;
import org.apache.wsif.WSIFMessage;
import org.w3c.dom.Node;

/**
 * Class that implements the destination.
 * 
 */
public class ESBWSIFJMSDestination extends BaseEsbWsifJmsDestination {

	private static XQLog log=XQLogImpl.getCategoryLog(32);	
	
	
    /**
     * Constructor.
     * @param location the JMS address of the endpoint.
     * @throws WSIFException in case of errors.
     */
    public ESBWSIFJMSDestination(String location) throws WSIFException {
        super(location);
    }

    /*
     * Create the request XQMessage.
     */
    public XQMessage createXQMessage(WSIFMessage inMsg)
        throws WSIFException {
        XQMessage xqMsg = null;
        try {
            xqMsg = new XQJMSMessage();
            // setJMSProperties may return a different message, so its result replaces the new one.
            xqMsg = setJMSProperties(xqMsg);

            // set the reply to, correlation Id and visitor.
            XQAddress ESBReplyTo = (XQAddress)inProps.get("ESBReplyTo");
            String ESBCorrelationId =
                (String)inProps.get("{http://www.bradetec.com/esb}ESBCorrelationId");
            // set the ESBVisitor (if it has one)
            ESBVisitor visitor = (ESBVisitor)inProps.get("com.bradetec.esb.visitor");

            // retrieve the ESB runtime context
            ESBVisitorContext actionalContext = (ESBVisitorContext)inProps.get("com.bradetec.esb.visitor.ActionalContext");

            // The reply-to address is always set, even when it is null. The correlation id is set
            // only when one was supplied.
            xqMsg.setReplyTo(ESBReplyTo);
            if (ESBCorrelationId != null)
                xqMsg.setCorrelationId(ESBCorrelationId);
    		((XQJMSMessage)xqMsg).setVisitor(visitor);
    		
    		// passing actional context through side-band property
    		if (actionalContext != null)
    		{
    			((XQJMSMessage)xqMsg).addSidebandProperty("ESBVisitor.PARAM_RUNTIME_CONTEXT",actionalContext.clone());
    		}


            // Node values are serialised and sent as text/xml. Every other value is passed as is,
            // as text/plain. The content id carries the WSIF part name, which the response side
            // uses to match parts by name.
            for (Iterator i = inMsg.getPartNames(); i.hasNext();) {
                String partName = (String)i.next();
                Object partValue = inMsg.getObjectPart(partName);
                XQPart part = null;
                if (partValue instanceof Node) {
                    StringWriter writer = new StringWriter();
                    DOMUtils.serializeNodeToWriter((Node)partValue, writer);
                    part = xqMsg.createPart(writer.toString(), "text/xml");
                } else {
                    part = xqMsg.createPart(partValue, "text/plain");
                }
                part.setContentId(partName);
                xqMsg.addPart(part);
            }
            return xqMsg;
        } catch (XQMessageException ex) {
            throw new GeneralWSInvocationException(
                "xq-message-create-failed",
                null,
                ex);
        } catch (IOException ioe) {
            throw new GeneralWSInvocationException(
                ioe.toString(),
                null,
                ioe);
        }
    }

    /** 
     * Sends the one-way operations.
     * @param inMsg message containing the message data to send
     * @throws WSIFException in case of errors
     */
    public void send(WSIFMessage inMsg) throws WSIFException {
		log.logDebug("Invoking one-way ESB binding callout...."); 
        try
        {
            ((JMSEndpoint) getEndpoint()).
                asyncWSInvokeWithQoS(getQos(), createRequestMessage(inMsg));
        	log.logDebug("Done invoking one-way ESB binding callout.");
        }
        catch (GeneralWSInvocationException ex)
        {
            // Rethrow unchanged so it is not wrapped a second time. Any other Throwable, including
            // runtime errors, is wrapped below.
            throw ex;
        }
        catch (Throwable ex)
        {
            throw new GeneralWSInvocationException(ex.getMessage(),null,ex);
        }
    }
    
    /**
     * Create the XQ request message.
     * @param inMsg The "inMsg"
     * @return The request message
     * @throws WSIFException
     * @throws XQMessageException
     */
    private XQMessage createRequestMessage(WSIFMessage inMsg)
    throws WSIFException, XQMessageException
    {
        XQMessage xqRequestMessage = createXQMessage(inMsg);
        if(log.isDebugLoggingEnabled())
        {
        	// Only part 0 is logged. Its content is only fetched when debug logging is on.
        	log.logDebug("ESB binding XQRequestMessage part(0)=" + xqRequestMessage.getPart(0).getContent());
        }
        return xqRequestMessage;
    }
    
    /**
     * Get the Quality Of Service Properties settings
     * @return The QOS setting if defined.
     */
    private XQQualityofService getQos()
    {
        // A missing property means QoS 0. A present value must be an Integer.
        int qos = (inProps.get(Constants.QUALITY_OF_SERVICE) == null) ? 
                0 : ((Integer)inProps.get(Constants.QUALITY_OF_SERVICE)).intValue();
        return XQQualityofService.valueOf(qos);
    }

    /**
     * Calls the output/fault operations. 
     * @param inMsg message containing the message data to send
     * @throws WSIFException in case of errors
     */
    public XQMessage call(WSIFMessage inMsg) throws WSIFException {
        try {
            XQMessage xqResponseMessage =
                ((JMSEndpoint) getEndpoint()).
                    syncWSInvokeWithQoS(
                        createRequestMessage(inMsg),
                        getTimeout(),
                        getQos());
            // The response is stored on the destination before it is logged or returned.
            setOutMessage(xqResponseMessage);
            if(log.isDebugLoggingEnabled())
            {
            	log.logDebug("Received ESB binding response XQMessage, part(0)=" + xqResponseMessage.getPart(0).getContent());
            }
            return xqResponseMessage;

        }
        catch (GeneralWSInvocationException ex)
        {
            throw ex;
        }
        catch (Throwable ex)
        {
        	throw new GeneralWSInvocationException(ex.getMessage(),null,ex);
        }
    }
    
    /**
     * Get the Request Timeout value. If it is empty, then use defaul, 90 seconds.
     * @return The Timeout value in milliseconds.
     */
    private long getTimeout()
    {
        // The property is in seconds and must be present, because it is cast and unboxed without a
        // null check. A value of 0 selects the default: 0 gives 90000 ms, and 30 gives 30000 ms.
        return (((Long) inProps.get(Constants.REQUEST_TIMEOUT)).longValue() == 0)
            ? 90 * 1000
            : (((Long) inProps.get(Constants.REQUEST_TIMEOUT)).longValue() * 1000);
    }
}
