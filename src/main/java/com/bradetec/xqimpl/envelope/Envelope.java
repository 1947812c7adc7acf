/*
 * Holds one message and a set of destination addresses, and the set drops duplicates by equals.
 * Each clone gets its own set, so addresses can be changed per copy while the message object stays
 * shared.
 */
package com.bradetec.xqimpl.envelope;

import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQMessage;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * This class implements XQEnvelope.
 */
public class Envelope implements XQEnvelope
{
    private static final long serialVersionUID = 252112099054337814L;
    private XQMessage m_message;
    private HashSet<XQAddress> m_addresses = new HashSet<XQAddress>(4);

    public void setMessage(XQMessage message) {
        m_message = message;
    }
    public XQMessage getMessage() {
        return m_message;
    }
    public void addAddress(XQAddress address) {
        if (address != null) {
            m_addresses.add(address);
        }
    }

    public void addAddresses(List<XQAddress> addresses) {

        for (XQAddress address : addresses) {
            m_addresses.add(address);
        }
    }

    public Iterator<XQAddress> getAddresses() {
        return m_addresses.iterator();
    }
    public void clearAddresses() {
        m_addresses.clear();
    }
    
    public synchronized void removeAddress(XQAddress address) {
    	
    	// Stops at the first match, because removing from the set while iterating would make the
    	// next call to next throw ConcurrentModificationException.
    	for (Iterator<XQAddress> addresses=m_addresses.iterator(); addresses.hasNext(); ) 
    	{ 
    		XQAddress addr = addresses.next();
    		if (addr.equals(address))
    		{
    			m_addresses.remove(addr);
    			break;
    		}
    	}
    }

    /**
     * Clones this object.
     */
    public Object clone() 
    {
    	try {
            Envelope clone = (Envelope) super.clone();
            // super.clone copies fields shallowly, so without this the clone and the original
            // would share one address set. The message reference is still shared.
            clone.m_addresses = (HashSet)m_addresses.clone();
            return clone;
        } catch (CloneNotSupportedException cnse) {
            // should never happen
            throw new InternalError();
        }
    }
    
    public String toString()
    {
    	return "Envelope to " + m_addresses.toString();
    }
    
    /**
     * Returns string formatted as follows: 
     *   Envelope ([endpoint_1, endpoint_2, endpoint_3],message)
     * @return string representation.
     */
    public String getStringRepresentation()
    {
        // Unlike toString, this also includes the message. Address order follows the set's
        // iteration order, which is not fixed.
        return "Envelope (" + m_addresses + "," + m_message + ")";
    }
}
