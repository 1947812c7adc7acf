/*
 * Wraps the Axis addressing headers parsed from a SOAP envelope and adds the raw envelope text,
 * the WS-Addressing namespace in use, cloning, and the effective reply and fault destinations.
 * Only the String constructor fills the envelope text and namespace; when the object is built from
 * a SOAPEnvelope, both getters return null.
 */
package com.bradetec.xqimpl.ws.addressing;

import java.util.Iterator;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;

import org.apache.axis.Message;
import org.apache.axis.message.addressing.AddressingHeaders;
import org.apache.axis.message.addressing.EndpointReference;

public class WSAHeaders extends AddressingHeaders implements Cloneable {

    protected String m_soapEnvelope;

    protected String m_wsaNamespace;
    
    public WSAHeaders(String soapEnvelope) throws Exception {
        // this() must come first, so the two fields are assigned after it returns, the namespace
        // from a second parse of the same text.
        this(new Message(soapEnvelope, false).getSOAPEnvelope());
        // keep the soap envelope as string as well
        m_soapEnvelope = soapEnvelope;
        // also save the namespace uri
        m_wsaNamespace = deriveNamespace((new Message(soapEnvelope, false)).getSOAPEnvelope());
    }

    public WSAHeaders(SOAPEnvelope soapEnvelope) throws Exception {
        super(soapEnvelope, "", true, false, false, true, null);
    }
    
    public String getSOAPEnvelope() {
        return m_soapEnvelope;
    }
    
    public Object clone() {
        try {
            return super.clone();
        }
        catch(CloneNotSupportedException cnse) {
            // The checked exception is rethrown as an InternalError, so clone need not declare it.
            throw new InternalError(cnse.toString());
        }
    }
    
    public EndpointReference getEffectiveReplyTo() {
        return (getReplyTo() != null? getReplyTo() : getFrom());
    }

    public EndpointReference getEffectiveFaultTo() {
        // The chain is FaultTo, then ReplyTo, then From; with only From set, both effective
        // getters return From.
        return (getFaultTo() != null? getFaultTo() : getEffectiveReplyTo());
    }
    
    public String getWSANamespace() {
        return m_wsaNamespace;
    }
    
    private String deriveNamespace(SOAPEnvelope env) throws Exception {
        SOAPHeader header = env.getHeader();
        // An envelope without a Header gives null. A Header with no recognised addressing element
        // falls through to the 2004/08 default. Otherwise the namespace of the first matching
        // element wins.
        if (header == null) return null;
        Iterator iter = header.examineHeaderElements(null);
        while (iter.hasNext()) {
            SOAPHeaderElement headerElement = (SOAPHeaderElement) iter.next();
            Name name = headerElement.getElementName();
            if (org.apache.axis.message.addressing.util.AddressingUtils.isW3CAddressingNamespaceURI(name.getURI()) ||
                org.apache.axis.message.addressing.util.AddressingUtils.isAddressingNamespaceURI(name.getURI()))
                return name.getURI();
        }
        return ("http://schemas.xmlsoap.org/ws/2004/08/addressing"); // default
    }

    
}
