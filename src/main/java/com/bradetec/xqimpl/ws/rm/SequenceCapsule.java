/*
 * Holds the state of one reliable-messaging sequence (id, message number, endpoint URL, policy,
 * context and creation parameters) and converts it to and from a capsule XML element. The public
 * constructors start a sequence from an offer or from an invocation, and getNext yields a copy
 * with the next number. serialize writes the XML that the Element constructor reads back through
 * deserialize, as SequenceMap does for each entry.
 */
package com.bradetec.xqimpl.ws.rm;

import com.bradetec.esb.ws.rm.IWSRMSequence;
import com.bradetec.esb.ws.rm.IWSRMSequenceContext;
import com.bradetec.esb.ws.rm.IWSReliableInvocation;
import com.bradetec.xq.XQLog;
import com.bradetec.xqimpl.util.DOMUtils;
import com.bradetec.xqimpl.util.log.XQLogImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class SequenceCapsule implements IWSRMSequence 
{
    private static XQLog log = XQLogImpl.getCategoryLog(16384);
    
    // base information
    private String m_id = null;    
    /**
     * Set to 0 by the public constructors and from the nr attribute on deserialization; it is
     * raised only in copies made by getNext.
     */
    private int m_nr = 0;

    // invocation information 
    private String m_url = null;
    private String m_policy = null;       
   
    // post processing context
    private IWSRMSequenceContext m_context = null; 
        
    // additional creation params
    private Map m_creationParams = null;
    
        
    /**
     * WSRM-client (offer) side constructor
     */
    public SequenceCapsule(String id, String endpointURL) {
        
        // On the offer side no policy or creation parameters are kept, so serialize writes neither
        // element.
        m_id = id;
        m_url = endpointURL;
   
        log.logDebug("SequenceCapsule<ctor> Offer id=" + id + " URL=" + endpointURL);
    
    }
    
    /**
     * Invocation-side constructor
     */
    public SequenceCapsule(String id, IWSReliableInvocation targetInvocation, Map creationParams) {
        
        m_id = id;
        m_nr = 0;
        
        m_url = targetInvocation.getSOAPEndpointURL();
        m_policy = targetInvocation.getEffectivePolicy();
        
        log.logDebug("SequenceCapsule<ctor> Initiating id=" + id + " URL=" + m_url);
        
        //propagate params from the routing node to the invocation node
        m_creationParams = new HashMap();
        // Only the RoutingNode entry is copied. The map is non-null even when creationParams is
        // null, so serialize always writes a creationParams element.
        if (creationParams != null) {
            Object o =  creationParams.get("RoutingNode");
            if (o != null) {
                m_creationParams.put("RoutingNode", o);
            }
        }
    }
    
    /**
     * Deserialization-constructor 
     */
    SequenceCapsule(Element elem) {
        deserialize(elem);
    }

    /**
     * Clones a capsule
     */
    private SequenceCapsule(SequenceCapsule orig) {
        // The context object and the creationParams map are shared with the original, so map
        // changes made through one capsule show in the other.
        m_id           = orig.m_id;
        m_nr           = orig.m_nr;
        m_url          = orig.m_url;
        m_policy       = orig.m_policy;
        m_context      = orig.m_context;
        m_creationParams = orig.m_creationParams;
    }


    //
    // interface methods
    //
    public String getSequenceID() {
        return m_id;
    }
    
    public int getSequenceNumber() {
        return m_nr;
    }
    
    public String getRMEndpointURL() {
        return m_url;
    }
            
    public Map getRuntimeParameters() {
        return m_creationParams;
    }

    public String toString() {
        StringBuilder buff = new StringBuilder();
        serialize(buff);        
        return buff.toString();    
    }


    /**
     * @return copy of this capsule, with sequence number incremented
     */    
    public IWSRMSequence getNext() {
        SequenceCapsule next = new SequenceCapsule(this);
        // Only the copy is incremented; for example, a capsule at nr 3 returns a copy at 4 and
        // itself stays at 3.
        next.m_nr++;
        return next;
    }  

    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) return false;
        SequenceCapsule that = (SequenceCapsule)obj;
        // Equality rests on the id alone, so capsules of one sequence at different numbers are
        // equal and hash alike.
        return m_id.equals(that.m_id);
    }
    
    public int hashCode() {
        return m_id.hashCode();
    }
    
    public String getPolicy() {
        return m_policy;
    }
    
    public void setSequenceContext(IWSRMSequenceContext contextObj) {
        m_context = contextObj;
    }

    public IWSRMSequenceContext getSequenceContext() {        
        return m_context;
    }    

    //
    // serialization to the capsule
    //    
    public void serialize(StringBuilder buff) 
    {
        buff.append("<capsule");    
        buff.append(" id=\"" + DOMUtils.escapeAttribute(m_id) + "\"");
        buff.append(" nr=\"" + m_nr + "\"");
        // String.valueOf turns a null URL into the text null, which deserialize reads back as that
        // string.
        buff.append(" url=\"" + DOMUtils.escapeAttribute(String.valueOf(m_url)) + "\">");
        
        if(m_policy != null) {
            buff.append("<policy>");
            // The policy text is appended unescaped, and deserialize keeps only the first child
            // element inside policy.
            buff.append(m_policy);
            buff.append("</policy>");
        }
        
        if(m_context != null) {
            buff.append("<context>");
            // Only the context's string form is written; deserialize always rebuilds it as a
            // SequenceContext from that text.
            buff.append(m_context.toString());
            buff.append("</context>");
        }
        
        if(m_creationParams != null) {
            buff.append("<creationParams>");
            Iterator iter = m_creationParams.keySet().iterator();
            while(iter.hasNext())
            {
                Object key = iter.next();
                Object value = m_creationParams.get(key);
                buff.append("<param name=\"" + key.toString() + "\">");
                buff.append("<![CDATA[");
                // Each value is written in its string form inside CDATA, so after a round trip
                // every parameter value is a String.
                buff.append(value);
                buff.append("]]>");
                buff.append("</param>");
            }
            buff.append("</creationParams>");
        }
        
        
        buff.append("</capsule>");
    }
    
    
    private void deserialize(Element elem) {
        m_id = elem.getAttribute("id");
        // If nr is absent, DOM getAttribute returns an empty string, and parseInt throws
        // NumberFormatException.
        m_nr = Integer.parseInt(elem.getAttribute("nr"));
        m_url = elem.getAttribute("url");
        
        String context = DOMUtils.getFirstTextValueOfChild(elem, "context");                
        if(context != null) {
            m_context = new SequenceContext(context);
        }
        
        Element e = DOMUtils.getImmediateChildElementByName(elem, "policy");
        if(e != null) {
            e = DOMUtils.getFirstChildElement(e);
            if(e != null) {
                // m_policy stays null without a policy element or without a child element inside
                // it.
                m_policy = DOMUtils.getElementAsString(e, false);
            }    
        }
        
        e = DOMUtils.getImmediateChildElementByName(elem, "creationParams");
        if (e != null) {
            List paramList = DOMUtils.getImmediateChildElementsByName(e, "param");
            Map map = new HashMap();
            for(int i=0; i<paramList.size(); i++) {
                Element paramElem = (Element) paramList.get(i);
                // Each param is expected to hold a CDATA section, as serialize writes it, keyed by
                // its name attribute.
                String txt = ((Text) DOMUtils.getFirstChildOfType(paramElem, Node.CDATA_SECTION_NODE)).getData();
                map.put(paramElem.getAttribute("name"), txt);
            }
            m_creationParams = map;
        }      
    }
    
}
