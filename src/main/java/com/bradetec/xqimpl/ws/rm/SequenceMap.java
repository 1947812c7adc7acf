/*
 * A HashMap from endpoint references to sequence capsules that can be written out as a sequencemap
 * XML document and rebuilt from one. serialize writes one sequence element per entry, holding the
 * key's serialized reference in epr, followed by the capsule. The String constructor parses such
 * text and puts each entry back. Restored keys are WSEndpointReferenceImpl objects, which compare
 * by their string form.
 */
package com.bradetec.xqimpl.ws.rm;

import com.bradetec.esb.ws.rm.IWSEndpointReference;
import com.bradetec.esb.ws.rm.IWSRMSequence;
import com.bradetec.esb.ws.rm.IWSRMSequenceMap;
import com.bradetec.esb.ws.rm.WSRMException;
import com.bradetec.xq.XQLog;
import com.bradetec.xqimpl.util.DOMUtils;
import com.bradetec.xqimpl.util.log.XQLogImpl;
import com.bradetec.xqimpl.ws.addressing.WSEndpointReferenceImpl;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class SequenceMap extends HashMap implements IWSRMSequenceMap {

    private static XQLog log = XQLogImpl.getCategoryLog(16384);
    
    public SequenceMap() {
        super();
    }

    public SequenceMap(String data) throws WSRMException {
        super();
        deserialize(data);
    }    
    
    public IWSRMSequence getSequence(IWSEndpointReference sequenceKey) 
    {
        // Null when no entry matches the key.
        return (IWSRMSequence) get(sequenceKey);
    }
    
    public void putSequence(IWSEndpointReference sequenceKey, IWSRMSequence sequence) {
        log.logDebug("Adding new sequence:" + sequence + " with key=" + sequenceKey);
        // An existing entry with an equal key is replaced.
        put(sequenceKey, sequence);
    }

    //
    // Serialize/Deserialize
    //
    private void deserialize(String data) throws WSRMException {
        
        if(log.isDebugLoggingEnabled()) {
            log.logDebug("Deserializing sequence map: " + data);
        }
        
        // Null data leaves the map empty instead of failing; the debug log above still runs first.
        if (data == null){
            return;
        }
        
        Element mapElem = null;
        try {
            InputSource src = new InputSource(new StringReader(data));
            mapElem = DOMUtils.getDocumentBuilder().parse(src).getDocumentElement();
        } catch (Exception e) {
            // Parse failures, such as text that is not well-formed XML, surface wrapped in a
            // WSRMException.
            throw new WSRMException(e);
        }     
        
        List entries = DOMUtils.getImmediateChildElementsByName(mapElem, "sequence");
        if ((entries == null) || (entries.size() == 0)){
            return;
        }
        
        Iterator iter = entries.iterator();
        while (iter.hasNext()) 
        {
            Element sequenceElem = (Element) iter.next();
            Object key = null;

            //first restore key
            Element eprElem = DOMUtils.getImmediateChildElementByName(sequenceElem, "epr");
            // Entries with an <epr> child are keyed by that endpoint reference; otherwise by one to
            // the text of <url>.
            if (eprElem != null){
                try {
                    key = new WSEndpointReferenceImpl(DOMUtils.getFirstChildElement(eprElem));
                } catch (Exception e) {
                    throw new WSRMException(e);
                } 
            } else {
                try {
                    key = new WSEndpointReferenceImpl(DOMUtils.getFirstTextValueOfChild(sequenceElem, "url"));
                } catch (Exception e) {
                    throw new WSRMException(e);
                } 
            }
            
            //restore the capsule
            Element capsuleElem = DOMUtils.getImmediateChildElementByName(sequenceElem, "capsule");
            SequenceCapsule capsule = new SequenceCapsule(capsuleElem);
           
            // A later entry with an equal key replaces an earlier one, so duplicates collapse to
            // the last.
            put(key, capsule);   
        }
    }
    

    public String serialize()
    {
        StringBuilder buff = new StringBuilder();
        buff.append("<sequencemap>");
        Iterator iter = keySet().iterator();
        while (iter.hasNext())
        {
            // Every key must be an IWSEndpointReference and every value a SequenceCapsule;
            // otherwise the casts throw ClassCastException.
            IWSEndpointReference key = (IWSEndpointReference)iter.next();
            buff.append("<sequence>");
            //save the key
            buff.append( "<epr>");
            // Keys are always written under epr, so reading back always takes the epr branch of
            // deserialize.
            buff.append( key.serialize());
            buff.append( "</epr>");

            //save the sequence capsule
            SequenceCapsule cap = (SequenceCapsule)get(key);
            cap.serialize(buff);
            buff.append("</sequence>");
        }
        buff.append("</sequencemap>");
        
        return buff.toString();
    }
    
    public String toString() {        
        // toString returns the full XML, so logging a map logs every entry.
        return serialize();        
    }

}
