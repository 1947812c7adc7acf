package com.bradetec.esb.itinerary.engine;

import com.bradetec.esb.framework.EsbMessageExchange;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQParameters;
import com.bradetec.xq.XQPart;
import com.bradetec.xq.XQQualityofService;
import com.bradetec.xqimpl.config.XQTrackingDetailsConfig;
import com.bradetec.xqimpl.service.MessageSendingHelper;
import com.bradetec.xqimpl.service.SOAPEventMessage;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * XQMessage for sending tracking information.
 *
 */
public class TrackingMessage extends SOAPEventMessage
{
    /**
     * Event names written into the event attribute of the tracking body.
     */
    public static final String PROCESS_ENTRY = "PROCESS_ENTRY";
    public static final String PROCESS_EXIT = "PROCESS_EXIT";
    public static final String PROCESS_TERMINATED = "PROCESS_TERMINATED";
    public static final String SERVICE_ENTRY = "SERVICE_ENTRY";
    public static final String SERVICE_EXIT = "SERVICE_EXIT";
    public static final String SERVICE_ERROR = "SERVICE_ERROR";    
    private static final String TRACKING_BODY_NAME = "trackingMessageInfo";
    private static final String TRACKING_LOCATION_NAME = "trackingLocation";
    private static final String XQ_MESSAGE_HEADERS_ELEMENT_NAME = "xqMessageHeaders";
    private static final String XQ_MESSAGE_HEADER_ELEMENT_NAME = "header";
    private static final String XQ_MESSAGE_HEADER_ATTRIBUTE_NAME = "name";
    private static final String ID_ATTRIBUTE = "id";
    private static final String EVENT_ATTRIBUTE = "event";
    private static final String TIMESTAMP_ATTRIBUTE = "timestamp";
    private static final String DESTINATION_ATTRIBUTE = "destination";
    private String m_event;
    private XQParameters m_params;
    private String m_id;
    private com.bradetec.xq.XQMessage m_trackedMessage;
    private com.bradetec.xq.XQAddress m_trackedMessageDestination;
    private int m_trackingLevel;
    
    /**
     * @param trackingId Tracking id to use; if null it is taken from the environment parameters
     * @param trackingDetails XQTrackingDetailsConfig of the service orchestrating the business process
     * @param env Environment parameters of the business process
     * @param event Type of tracking message to produce
     * @param trackedMessage The message that is the subject of tracking
     * @param trackedMessageDestination The destination of the message that is being tracked
     * @param messageFactory A XQMessageFactory instance
     * @throws ParserConfigurationException 
     * @throws com.bradetec.xq.XQMessageException
     */
    TrackingMessage(String trackingId, XQTrackingDetailsConfig trackingDetails, 
            XQParameters env, String event, com.bradetec.xq.XQMessage trackedMessage, 
            com.bradetec.xq.XQAddress trackedMessageDestination, 
            com.bradetec.xq.XQMessageFactory messageFactory) 
    			throws ParserConfigurationException, com.bradetec.xq.XQMessageException
    {
        // The superclass takes the tracking event endpoint as the destination. If that leaves
        // m_address null, construction fails here instead of producing a message with no
        // destination.
        super(trackingDetails.getEventEndpoint(), messageFactory);
        if (m_address == null)
            throw new com.bradetec.xq.XQMessageException("Error creating Tracking message as the Tracking event endpoint address is null");
        m_event = event;
        m_params = env;
        m_id = trackingId;
        // An explicit tracking id wins. Only when it is null is the id read from the environment,
        // and with no environment it stays null.
        if (m_id == null && m_params != null)
        {
            m_id = m_params.getParameter(
            		XQProcessInstanceSerializer.TRACKING_ID, 
            		1);
        }           
        m_trackedMessage = trackedMessage;
        m_trackedMessageDestination = trackedMessageDestination;
        // The level decides the content. Every message carries id, event, timestamp and location;
        // level 3 adds the tracked message headers, and level 4 also copies its parts.
        m_trackingLevel = trackingDetails.getTrackingLevel();
        try
        {
            // Clearing reply-to keeps replies from being aimed at the tracking endpoint. A
            // provider refusing the change is tolerated, and the message is still built.
            if (m_message != null && m_message.getReplyTo() != null)
            {
                m_message.setReplyTo(null);     //don't try to reply to a trackingEventEndpoint
            }
        }
        catch (com.bradetec.xq.XQMessageException ignoreMe)
        {
            //some message providers don't allow setting this
        }        
    }

    /**
     * @see com.bradetec.xqimpl.service.SOAPEventMessage#buildBody()
     */
    protected Element buildBody()
    {                    
        // Only the body element is namespace-qualified, with prefix xq. The child elements below
        // are created without a namespace.
        Element bodyElement = m_document.createElementNS("http://www.bradetec.com/sonicxq", "xq:" + TRACKING_BODY_NAME);
        bodyElement.setAttribute(ID_ATTRIBUTE, m_id);
        bodyElement.setAttribute(EVENT_ATTRIBUTE, m_event);
        // The time this body is built, in milliseconds since the epoch, not the time of the
        // tracked message.
        bodyElement.setAttribute(TIMESTAMP_ATTRIBUTE, Long.toString(System.currentTimeMillis()));
        
        Element trackingLocation = m_document.createElement(TRACKING_LOCATION_NAME);
        buildLocation(trackingLocation, m_params);
        // The destination attribute is left out when the tracked message has no known destination.
        if (m_trackedMessageDestination != null)
        {
            trackingLocation.setAttribute(DESTINATION_ATTRIBUTE, this.m_trackedMessageDestination.toString());
        }
        bodyElement.appendChild(trackingLocation);
        // level 3 and above includes the tracked message headers
        if (m_trackingLevel >= 3 && m_trackedMessage != null)
        {
            Element messageHeaders = m_document.createElement(XQ_MESSAGE_HEADERS_ELEMENT_NAME);
            try
            {
                Iterator headerNames = m_trackedMessage.getHeaderNames();
                
                // this SortedSet will contain all the headers not starting with "JMS"
                SortedSet sortedNames = new TreeSet();
                
                // this SortedSet will contain all the headers starting with "JMS"
                SortedSet sortedJMSNames = new TreeSet();
                                
                while (headerNames.hasNext())
                {
                    String name = (String)headerNames.next();
                    
                    // check to see if the header name should be excluded from the tracking message
					if (TrackingMessageExclusions.excludeHeader(name))
					{
						continue;
					}
                    
					if (name.startsWith("JMS"))
					{
					    sortedJMSNames.add(name);
					}
					else
					{
					    sortedNames.add(name);
					}
                }
                
                // All JMS-prefixed names come first, then the rest, each group in String natural
                // order; duplicate names collapse. Example: b, JMSType, a is written as JMSType,
                // a, b.
                addHeadersToMessage(sortedJMSNames.iterator(), messageHeaders);
                addHeadersToMessage(sortedNames.iterator(), messageHeaders);

            }
            catch (com.bradetec.xq.XQMessageException e)
            {
                // If reading headers fails, the error text is appended inside the headers element.
                // Headers appended before the failure stay.
                Text valueNode = m_document.createTextNode(e.getMessage());
                messageHeaders.appendChild(valueNode);
            }
            bodyElement.appendChild(messageHeaders);
        }
        return bodyElement;
    }
    
    /**
     * @see com.bradetec.xqimpl.service.SOAPEventMessage#send(String, XQParameters, XQQualityofService, com.bradetec.xqimpl.endpoint.container.IEndpointRegistry)
     */
    public void send(String sender, XQParameters xqParams, 
    			XQQualityofService xqQOS, com.bradetec.xqimpl.endpoint.container.IEndpointRegistry endpointContainer) 
    			throws Throwable 
    {
        // The tracking body must be built before the level-4 branch, which reads and relabels part
        // 0.
        buildMessage();
        // level 4 and above also copies the tracked message parts
        if (m_trackingLevel >= 4 && m_trackedMessage != null)
        {
            // The tracking body stays part 0 under content id "TrackingMessage". The tracked parts
            // follow in their original order, minus excluded ones.
            m_message.setBooleanHeader("JMS_SonicMQ_XQ.isMultipart", true);
            XQPart mp0 = m_message.getPart(0);
            mp0.setContentId("TrackingMessage");
            m_message.replacePart(mp0, 0);
            for (int i=0;i<m_trackedMessage.getPartCount();i++)
            {
                com.bradetec.xq.XQPart mp = m_trackedMessage.getPart(i);
                
                String contentID = mp.getContentId();
                // A null content id or content type is never excluded, because the exclusion
                // checks return false on null.
                if (TrackingMessageExclusions.excludeContentID(contentID))
                {
                	continue;
                }
                
                String contentType = mp.getContentType();
                if (TrackingMessageExclusions.excludeContentType(contentType))
                {
                	continue;
                }
                    
                Object content = mp.getContent();
                
                com.bradetec.xq.XQPart newPart = m_message.createPart(content, mp.getContentType());
                newPart.setContentId(mp.getContentId());
                com.bradetec.xq.XQHeader oHdr = mp.getHeader();
                com.bradetec.xq.XQHeader nHdr = newPart.getHeader();
                for (Iterator  headers = oHdr.getKeys(); headers.hasNext(); ) 
                {
                    String key = (String)headers.next();
                    nHdr.setValue(key, oHdr.getValue(key));
                }
                m_message.addPart(newPart);
            }
        }
        EsbMessageExchange mex = EsbMessageExchange.createImmediate(null, m_address, 
        				this.m_messageFactory, m_message, xqParams, 
        				xqQOS, true, endpointContainer);
        MessageSendingHelper.sendToAddress(mex, sender);
    }

    
     /** 
     * helper to add headers we find in the tracked message.
     * Standard JMS headers with a null or empty value are skipped.
     * 
     * @param headerNames
     * @param messageHeaders
     * @throws com.bradetec.xq.XQMessageException
     */
    private void addHeadersToMessage(Iterator headerNames, Element messageHeaders) throws XQMessageException
    {
        // Names arrive already filtered and ordered by buildBody; this method only decides how
        // each value is written.
        while (headerNames.hasNext())
        {
            String name = (String)headerNames.next();
            
            Object oValue = m_trackedMessage.getHeaderValue(name);
            // A standard JMS header with a null or empty value is left out entirely. Any other
            // header with a null value is still written, with empty text.
            if (TrackingMessageExclusions.isStandardJMSHeader(name) 
                    && (oValue == null || (oValue instanceof String && ((String)oValue).length() == 0)))
            {
                continue;
            }
            // Non-string values are written via toString, e.g. an Integer 4 becomes "4".
            String value = oValue == null ? "" : ((oValue instanceof String) ? (String)oValue : oValue.toString());
            Element messageHeader = m_document.createElement(XQ_MESSAGE_HEADER_ELEMENT_NAME);
            messageHeader.setAttribute(XQ_MESSAGE_HEADER_ATTRIBUTE_NAME, name);
            Text valueNode = m_document.createTextNode(value);
            messageHeader.appendChild(valueNode);
            messageHeaders.appendChild(messageHeader);
        }
    }

    /**
     * This class is used internally by TrackingMessage to regulate what 
     * part of a tracked message is included in the generated XQMessage for the tracking service.
     * 
     * There are 3 parts to the tracked message that can be included:
     *   1) headers
     *   2) contentIDs
     *   3) contentTypes
     */	     
    public static class TrackingMessageExclusions 
    {
        /**
         * The lists are filled once, in the static block when the class loads. Changing the system
         * properties or the public default strings afterwards has no effect.
         */
        private static String[] excludedHeaders;
    	private static String[] excludedContentIDs;
    	private static String[] excludedContentTypes;
    	private static String[] standardJMSHeaders;
    	public static String defaultExcludedHeaders = 
    		"JMSDestination" + ":" +
    		"JMSDeliveryMode" + ":" +
    		"JMSMessageID" + ":" + 
    		"JMSTimestamp" + ":" + 
    		"JMSExpiration" + ":" + 
    		"JMSPriority" + ":" + 
 			"JMS_SonicMQ_preservedUndelivered" + ":" + 
 			"JMS_SonicMQ_undeliveredReasonCode";
    		
    	public static String defaultExcludedContentIDs = 
    		"SonicESB.RUN_SERVICE_PROPS" + ":" +
    		"SonicESB.RUN_CONTEXT_PART_CONTENT_ID";
    	
    	public static String defaultExcludedContentTypes = 
    		"application/x-sonicxq-bpheader; version=2.0" + ":" +
    		"application/x-sonicxq-faultheader; version=2.0" + ":" + 
    		"application/x-sonicxq-bpheader";
    	
    	public static final String EXCLUDED_HEADERS_PROPERTY_NAME = "com.bradetec.xqimpl.service.tracking.excluded.headers";
    	public static final String EXCLUDED_CONTENTIDS_PROPERTY_NAME = "com.bradetec.xqimpl.service.tracking.excluded.contentids";
    	public static final String EXCLUDED_CONTENTTYPES_PROPERTY_NAME = "com.bradetec.xqimpl.service.tracking.excluded.contenttypes";

    	static 
    	{    			
    		// Each property is a colon-separated list, so no entry can contain a colon. An empty
    		// property splits into a single empty entry, which matches only an empty name.
    		String excludedHdrs = System.getProperty(EXCLUDED_HEADERS_PROPERTY_NAME, defaultExcludedHeaders);
    		String excludedCntIds = System.getProperty(EXCLUDED_CONTENTIDS_PROPERTY_NAME, defaultExcludedContentIDs);
    		String excludedCntTypes = System.getProperty(EXCLUDED_CONTENTTYPES_PROPERTY_NAME, defaultExcludedContentTypes);
    		
    		excludedHeaders = excludedHdrs.split(":");
    		excludedContentIDs = excludedCntIds.split(":");
    		excludedContentTypes = excludedCntTypes.split(":");
    	
            // pull out all the JMS method names
            Class messageClass = javax.jms.Message.class;
            // Standard header names come from javax.jms.Message getters starting with getJMS, with
            // "get" stripped: getJMSType gives JMSType.
            String getterPrefix = "getJMS";
            List tempNames = new ArrayList();
            
            Method[] methods = messageClass.getMethods();
            for (int i=0; i < methods.length; i++)
            {
                Method method = methods[i];
                String name = method.getName();
                if (name.startsWith(getterPrefix))
                {
                    name = name.substring(3);
                    tempNames.add(name);
                }
            }
            
            standardJMSHeaders = new String[tempNames.size()];
            standardJMSHeaders = (String[])tempNames.toArray(standardJMSHeaders);
        }
     
        /** 
         * "excluded" headers are read in from the system properties.
         * "excluded" here means anything read in on this list is not included
         * in the tracking message returned from the tracking service
         * 
         * @param header String representing the headerName to check. 
         * @return boolean value indicating existence in the excludedHeaders list
         */
		public static boolean excludeHeader(String header) 
        {            
            boolean result = false;
            if (header != null)
            {
                for(int i=0; i < excludedHeaders.length && !result; i++)
                {
                    String excludedHeader = excludedHeaders[i];
                    // Each entry is a regular expression matched against the whole name, so
                    // "JMS.*" would exclude every JMS header while JMSPriority matches only
                    // itself. An entry that is not a valid pattern makes checks that reach it
                    // throw PatternSyntaxException. The loop stops at the first match.
                    result = header.matches(excludedHeader);
                }
            }
			return result;
		}
			
		/** 
		 * "standardJMS" headers are 
		 * those that correspond to a core JMS method
		 * 
		 * @param header String representing the headerName to check. 
		 * @return boolean value indicating existence in the standardJMSHeaders list
		 */
		public static boolean isStandardJMSHeader(String header) 
		{
			boolean result = false;
			if (header != null)
			{
				for(int i=0; i < standardJMSHeaders.length && !result; i++)
				{
					String standardHeader = standardJMSHeaders[i];
					result = header.matches(standardHeader);
				}
			}
			return result;
		}
			
		/** 
		 * "excluded" contentIDs are read in from the system properties.
		 * "excluded" here means anything read in on this list is not included
		 * in the tracking message returned from the tracking service
		 * 
		 * @param contentID String representing the contentID to check  
		 * @return boolean value indicating existence in the excludedContentIDs list
		 */
		public static boolean excludeContentID(String contentID) 
		{
			boolean result = false;
			if (contentID != null)
			{
				for(int i=0; i < excludedContentIDs.length && !result; i++)
				{
					String excludedContentID = excludedContentIDs[i];
					result = contentID.matches(excludedContentID);
				}
			}
			return result;
		}

		/** 
		 * "excluded" contentTypes are read in from the system properties.
		 * "excluded" here means anything read in on this list is not included
		 * in the tracking message returned from the tracking service
		 * 
		 * @param contentType String representing the contentType to check. 
		 * @return boolean value indicating existence in the excludedContentTypes list
		 */
		public static boolean excludeContentType(String contentType) 
		{
			boolean result = false;
			if (contentType != null)
			{
				for(int i=0; i < excludedContentTypes.length && !result; i++)
				{
					String excludedContentType = excludedContentTypes[i];
					// Matching is whole-string, so the bare "application/x-sonicxq-bpheader" entry
					// does not cover a type with parameters; the "; version=2.0" entries cover
					// those, and their dots match any character.
					result = contentType.matches(excludedContentType);
				}
			}
			return result;
		}

		/** 
		 * @return array of strings representing the list of excludedContentIDs
		 */
		public static String[] getExcludedContentIDs()
		{
			// Returns a copy, so callers cannot alter the lists used for matching.
			return Arrays.copyOf(excludedContentIDs, excludedContentIDs.length);
		}

		/** 
		 * @return array of strings representing the list of excludedContentTypes
		 */
		public static String[] getExcludedContentTypes()
		{
			return Arrays.copyOf(excludedContentTypes, excludedContentTypes.length);
		}

		/** 
		 * @return array of strings representing the list of excludedHeaders
		 */
		public static String[] getExcludedHeaders() 
		{
			return Arrays.copyOf(excludedHeaders, excludedHeaders.length);
		}

	}
}
