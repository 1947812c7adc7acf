/*
 * Runs one WSDL operation over the ESB JMS binding: it fills the port's destination with JMS
 * address values, endpoint-reference properties, a default Action and operation headers, then
 * either sends one-way or makes a synchronous call. A synchronous response is split into parts,
 * each parsed as XML where possible and stored in the output message as an ESBReturnParam under
 * its WSDL part name. Fault parts and rejected-message envelopes are turned into exceptions
 * through an ESBExceptionCreator. That creator and the DTD flag are only assigned in
 * initializeCall, so response handling relies on that having run first.
 */
package com.bradetec.xqimpl.invkimpl.wsif.providers.esb;

import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQPart;
import com.bradetec.xqimpl.invk.ESBReturnParam;
import com.bradetec.xqimpl.invkimpl.ESBReturnParamImpl;
import com.bradetec.xqimpl.invkimpl.wsif.providers.common.BaseEsbWsifOperation;
import com.bradetec.xqimpl.invkimpl.wsif.providers.common.BaseWsifPort;
import com.bradetec.xqimpl.invkimpl.wsif.providers.common.Constants;
import com.bradetec.xqimpl.invkimpl.wsif.providers.common.GeneralWSInvocationException;
import com.bradetec.xqimpl.script.ScriptConstants;
import com.bradetec.xqimpl.script.XMLTypeUtils;
import com.bradetec.xqimpl.util.DOMUtils;
import com.bradetec.xqimpl.ws.addressing.AddressingUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.Map;

import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.axis.message.MessageElement;
import org.apache.axis.message.addressing.EndpointReference;
import org.apache.axis.message.addressing.ReferencePropertiesType;
import org.apache.wsif.WSIFException;
import org.apache.wsif.WSIFMessage;
import org.apache.wsif.providers.WSIFDynamicTypeMap;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * ESB specific WSIFOperation implementation.
 */
public class ESBWSIFOperation
    extends BaseEsbWsifOperation {

    /** Exception creator object */
    private ESBExceptionCreator m_exceptionCreator;
    /** Load DTDs for DocumentBuilder */
    private boolean m_loadDTDs = false;

    /**
     * Longest stretch of non-XML content quoted in a parser error; a 25-character value is cut to
     * its first 20 characters plus "...".
     */
    private static final int s_messageLength = 20;

    /**
     * Constructor
     *
     * @param wsifPort WSIF port
     * @param portTypeOperation WSDL operation
     * @param typeMap Simple object lookup
     * @throws WSIFException
     */
    public ESBWSIFOperation(
        BaseWsifPort wsifPort,
        Operation portTypeOperation,
        WSIFDynamicTypeMap typeMap)
        throws WSIFException {
        super(wsifPort, portTypeOperation, typeMap);
    }

    /**
     * Reads the LOAD_DTDS flag from the call context; if that read throws, m_loadDTDs keeps its
     * previous value, which starts as false.
     */
    protected void initializeCall(WSIFMessage context) throws WSIFException{
    	super.initializeCall(context);
    	
        try {
            m_loadDTDs = getContextNoClone().getBooleanPart(ScriptConstants.LOAD_DTDS);
        } catch (Exception e) { /* ignore */ }
        // The creator gets the same DTD setting, so fault text is parsed the same way as ordinary
        // response parts.
        m_exceptionCreator = new ESBExceptionCreator(m_loadDTDs, m_scriptCommand);
   
    }
    /**
     * Creates a copy of this <code>WSIFOperation</code>.
     * @return A copy of this <code>WSIFOperation</code>
     * @throws WSIFException
     */
    public ESBWSIFOperation copy() throws WSIFException {
    	// Builds a fresh operation over the same port, WSDL operation and type map; state set in
    	// initializeCall, such as m_exceptionCreator, is not set by the constructor.
    	ESBWSIFOperation op = new ESBWSIFOperation(m_wsifPort, m_portTypeOperation, m_typeMap);
        commonCopy(op);
        return op;
    }

    /**
     * @see BaseEsbWsifOperation#invokeRequestResponseOperation(WSIFMessage, WSIFMessage)
     */
    public boolean invokeRequestResponseOperation(WSIFMessage inMsg, WSIFMessage outMsg)
            throws WSIFException {
        // The cast requires the owning port to be an ESBWSIFPort.
        ESBWSIFJMSDestination dest = ((ESBWSIFPort) m_wsifPort).getDestination();
        
        addInputJmsPropertyValues(m_wsifPort.getJmsAddressPropVals());
        // Destination properties are only replaced when at least one JMS property value was
        // gathered.
        if (inJmsPropVals != null && inJmsPropVals.size() > 0) {
            dest.setProperties(inJmsPropVals);
        }

        // Both steps configure dest before send or call reads its properties.
        setAddressingProperties(dest);
        setDestinationContext(dest);
        
        // When SYNC_REQUEST_REPLY is false the request goes one-way, outMsg is left untouched and
        // true is still returned.
        if (getContextNoClone().getBooleanPart(Constants.SYNC_REQUEST_REPLY)) {
            return doRequestResponse(dest, inMsg, outMsg);
        } else {
            dest.send(inMsg);
            return true;
        }
    }
    
    /**
     * Copies each reference property and reference parameter of an incoming endpoint reference
     * onto dest. It then supplies a default Action only when none is already present and sets
     * X-WS-Operation and X-WS-PortType on every call, replacing any same-named value from the
     * reference. Any failure is rethrown as a WSIFException.
     */
    private void setAddressingProperties(ESBWSIFJMSDestination dest) throws WSIFException {
        // Add/override any named properties from an incoming dynamic endpoint
        try {
            Element eprElem = m_scriptCommand.getEndpointReference();
            if (eprElem != null) {
                EndpointReference epr = new EndpointReference(eprElem);
                ReferencePropertiesType properties = epr.getProperties();
                if (properties != null) {
                    for (int i = 0; i < properties.size(); i++) {
                        MessageElement me = properties.get(i);
                        QName qn = new QName(me.getNamespaceURI(), me.getLocalName());
                        // QName.toString gives the "{namespace}localPart" form, so a parameter Id
                        // in namespace urn:a is stored under "{urn:a}Id".
                        dest.setProperty(qn.toString(), me.getAsString());
                    }
                }
                List params = epr.getParameters();
                if (params != null) {
                    for (int i = 0; i < params.size(); i++) {
                        MessageElement me = (MessageElement) params.get(i);
                        QName qn = new QName(me.getNamespaceURI(), me.getLocalName());
                        dest.setProperty(qn.toString(), me.getAsString());
                    }
                }
            }

            // set the default Action if not already set via the EPR
                String actionProp =
                    new QName(AddressingUtils.getDefaultNS(), "Action").toString();
                // Checking inProps first lets an Action carried by the endpoint reference win over
                // the calculated default.
                if (!dest.inProps.containsKey(actionProp)) {
                    dest.setProperty(actionProp, calculateDefaultAction());
                }

            dest.setProperty("X-WS-Operation", m_scriptCommand.getOperationName());
            dest.setProperty("X-WS-PortType", m_scriptCommand.getPortType().getLocalPart());
        } catch (Exception e) {
            throw new WSIFException("Error retrieving addressing properties for EPR", e);
        }        
    }

    /**
     * Process a request response invocation.
     * @param dest The destination endpoint
     * @param inMsg The input message
     * @param outMsg The output message
     * @return true
     * @throws WSIFException
     */
    private boolean doRequestResponse(
        ESBWSIFJMSDestination dest,
        WSIFMessage inMsg,
        WSIFMessage outMsg)
        throws WSIFException {
        // If there is no output message throw a exception
        if (outMsg == null) {
            // Checked before dest.call, so no request is sent when there is nowhere to put the
            // reply.
            throw new GeneralWSInvocationException(
                "esb-binding-no-output-message",
                null);
        }

        XQMessage xqResponseMsg = dest.call(inMsg);
        if (xqResponseMsg == null) {
            throw new GeneralWSInvocationException(
                "esb-binding-port-returned-null",
                new Object[] { m_wsifPort.getPort().getName()});
        }

        String contentString = null;
        try {
            // Both counts are taken up front; the loop walks the received parts and the defined
            // count bounds how many are mapped.
            int partCount = xqResponseMsg.getPartCount();
            List partsDef =
                getPortTypeOperation().getOutput().getMessage().getOrderedParts(null);
            int definedPartCount = partsDef.size();

            // TODO: Would be nice to parse many parts @ once
            for (int pidx = 0; pidx < partCount; pidx++) {
                XQPart responsePart = xqResponseMsg.getPart(pidx);
                Object content = responsePart.getContent();
                Part pOutDef = null;

                // Only String content can be parsed; null and any other type get separate error
                // keys.
                if (content == null || !(content instanceof String)) {
                    if (content == null) {
                        throw new GeneralWSInvocationException("esb-binding-null-output");
                    }
                    throw new GeneralWSInvocationException(
                        "esb-binding-invalid-output-type",
                        new Object[] { content.getClass().getName()});
                }

                contentString = (String) content;

                // Part 0 is SonicESB.Fault if an exception is being returned.
                if (pidx == 0
                    && responsePart.getContentId() != null
                    && responsePart.getContentId().equals("SonicESB.Fault")) {
                    // Only part 0 is treated as a fault carrier; the creator wraps the raw text if
                    // it cannot be parsed as XML.
                    throw m_exceptionCreator.createException(contentString);
                }

                // Parts beyond the defined output parts are not processed.
                if (pidx > definedPartCount - 1) {
                    // With 3 parts received and 2 defined, parts 0 and 1 are stored and the loop
                    // stops, after which the count check below still throws.
                    break;
                }

                // If part name for message part is available, then there must
                // be corresponding param def for it
                String cid = responsePart.getContentId();
                // Content ids are used only for multi-part responses; a single-part reply always
                // maps to the first defined part, whatever its id says.
                if (cid != null && partCount != 1) {
                    // If the WSDL message has no part with this name, pOutDef stays null and the
                    // value is stored under "part" plus its index.
                    pOutDef = getPortTypeOperation().getOutput().getMessage().getPart(cid);
                } else {
                    // No part name is available so we look up the part per order
                    pOutDef = (Part) partsDef.get(pidx);
                }

                // A new builder per part, using the DTD flag read in initializeCall.
                DocumentBuilder builder = DOMUtils.getDocumentBuilder(false, m_loadDTDs);
                Document doc = null;
                ESBReturnParam returnParam = null;
                try {
                    doc = builder.parse(new InputSource(new StringReader(contentString)));
                } catch (SAXException sae) {
                    // A parse failure is tolerated only for a known part defined by type rather
                    // than element.
                    if (pOutDef == null ||
                        pOutDef.getElementName() != null) {
                        throw sae;
                    }

                    // Non-XML content is accepted for anyType or a primitive type;
                    // anything else is a parse error.
                    if (!"anyType".equals(pOutDef.getTypeName().getLocalPart())) {
                        // jType starts at 16 and stays 16 if the lookup throws; raw text is
                        // accepted only when the lookup yields a different code.
                        int jType = 16;
                        try {
                            jType = XMLTypeUtils.getJavaType(pOutDef.getTypeName().getLocalPart());
                        } catch (Exception e) { /* */ }

                        if (jType == 16) {
                            // It isn't a primitive, so it can't be handled here.
                            throw sae;
                        }
                    }
                }

                // A null doc means the content was accepted as non-XML text and is kept only as a
                // string.
                if (doc != null) {
                    // Every XML part is checked for a rejected-message envelope, not just part 0.
                    Element detail = checkRME(doc.getDocumentElement());
                    if (detail != null) {
                        throw m_exceptionCreator.createException(detail);
                    }
                    returnParam =
                        new ESBReturnParamImpl(false, doc.getDocumentElement(), contentString);
                } else {
                    returnParam = new ESBReturnParamImpl(false, null, contentString);
                }

                if (pOutDef == null) {
                    outMsg.setObjectPart("part" + pidx, returnParam );
                } else {
                    outMsg.setObjectPart( pOutDef.getName(), returnParam );
                }
            }

            // The check runs after the loop, so earlier parts are already set on outMsg when the
            // mismatch is thrown.
            if( partCount != definedPartCount ) {
                throw new GeneralWSInvocationException(
                    "esb-binding-parts-mismatch",
                    new Object[] {
                        new Integer( definedPartCount ),
                        new Integer( partCount )
                    });
            }
        } catch (WSIFException ex) {
            // Exceptions already of WSIFException type pass through unchanged instead of being
            // wrapped again.
            throw ex;
        } catch (XQMessageException ex) {
            throw new GeneralWSInvocationException(ex.getMessage(), null, ex);
        } catch (ParserConfigurationException ex) {
            throw new GeneralWSInvocationException(ex.getMessage(), null, ex);
        } catch (SAXException ex) {
            // SAX errors rethrown from the tolerance checks above end up here, paired with the
            // content of the part that failed.
            throw createParserException(ex, contentString);
        } catch (IOException ex) {
            throw new GeneralWSInvocationException(ex.getMessage(), null, ex);
        }

        return true;
    }

    /**
     * When the parser message starts with the content-not-allowed-in-prolog text, the error uses a
     * fixed key and quotes the content, cut to 20 characters plus "..." if longer. Any other
     * message is passed on as it is.
     */
    private GeneralWSInvocationException createParserException(Exception e, String contentString) {
        GeneralWSInvocationException ge;
        String message = e.getMessage();
        if (message != null && e.getMessage().startsWith(ScriptConstants.CONTENT_NO_ALLOWED_IN_PROLOG)) {
            message = "esb-binding-non-xml-value-found-in-url";
            if (contentString.length() > s_messageLength) {
                contentString = contentString.substring(0, s_messageLength);
                contentString += "...";
            }
            ge = new GeneralWSInvocationException(message, new Object[] {contentString}, e);
        } else {
            ge = new GeneralWSInvocationException(e.getMessage(), null, e);
        }
        return ge;
    }
    

    /**
     * Check for Rejected Message Exception, which is a Special case in Sonic ESB
     * @param response The response element.
     * @return The rejectedMessageException element or null for not found:
     */
    private Element checkRME(Element response) {
        // Is this the response in question?
        QName responseQName = new QName(response.getNamespaceURI(), response.getLocalName());
        // Only a SOAP 1.1 Envelope root is inspected; any other root returns null.
        if (responseQName.equals(new QName("http://schemas.xmlsoap.org/soap/envelope/", "Envelope"))) {
            // getElementsByTagNameNS searches all descendants, so the first Body found is used and
            // rejectedMessageInfo may sit at any depth below it.
            NodeList children = response.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body");
            if (children != null && children.getLength() > 0) {
                Node child = children.item(0);
                NodeList rmeChildren = ((Element) child).
                    getElementsByTagNameNS("http://www.bradetec.com/sonicxq", "rejectedMessageInfo");
                if (rmeChildren != null && rmeChildren.getLength() > 0) {
                    return (Element) rmeChildren.item(0);
                }

            }
        }
        return null;

    }

	/**
	 * Adds X-HTTP-ReplyAsSOAP as false only when the key is absent, so a value supplied by the
	 * caller is kept.
	 */
	protected void setDefaultProps(Map jmsProps){
		if (!jmsProps.containsKey("X-HTTP-ReplyAsSOAP")) {
			jmsProps.put("X-HTTP-ReplyAsSOAP", new Boolean(false));
		}
	}
}
