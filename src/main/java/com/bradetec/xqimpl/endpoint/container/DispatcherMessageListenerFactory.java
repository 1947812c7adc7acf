/*
 * Builds listeners that turn each raw inbound message into an XQMessage through the adapter. Each
 * listener hands the message, with a fresh callback, to the shared IXQMessageListener and reports
 * failure by throwing XQNotDeliveredException. Every listener made by one factory uses the same
 * listener and adapter passed to the constructor. A converted message that is not already an
 * XQMessageInternal is wrapped, so the listener always receives the internal interface. The
 * wrapper forwards message operations to the wrapped message but keeps sideband properties and a
 * visitor itself. The callback only records acknowledgement, and for QoS values 1 and 4 an
 * unacknowledged message is reported back as not delivered.
 */
package com.bradetec.xqimpl.endpoint.container;

import com.bradetec.esb.visitor.ESBVisitor;
import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQEndpointException;
import com.bradetec.xq.XQLog;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQPart;
import com.bradetec.xq.adapter.XQMessageAdapter;
import com.bradetec.xq.adapter.XQMessageListener;
import com.bradetec.xq.adapter.XQMessageListenerFactory;
import com.bradetec.xq.adapter.XQNotDeliveredException;
import com.bradetec.xq.adapter.XQUnavailableException;
import com.bradetec.xqimpl.service.IXQMessageListener;
import com.bradetec.xqimpl.service.XQMessageInternal;
import com.bradetec.xqimpl.util.EndpointConstants;
import com.bradetec.xqimpl.util.log.XQLogImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.resource.ResourceException;
import javax.resource.spi.ManagedConnection;

import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.s9api.Processor;

import org.w3c.dom.Document;

/**
 * Implementation of XQMessageListenerFactory.
 * 
 */
public class DispatcherMessageListenerFactory implements XQMessageListenerFactory 
{

    /**
     * Internal logger instance for category.
     */
    private static XQLog     log = XQLogImpl.getCategoryLog(512);

    /**
     * Internal logger instance for system.
     */
    private static XQLog     systemLog = XQLogImpl.getInstance();

    // listener that receives the converted messages
    private IXQMessageListener                         m_listener;
    // for conversion of actual message into an XQMessage
    private XQMessageAdapter                     m_messageAdapter;
 

    /**
     * Constructor.
     */
    public DispatcherMessageListenerFactory(IXQMessageListener listener, XQMessageAdapter messageAdapter)
    {
        // Both references are shared by every listener this factory creates and are kept for the
        // factory's lifetime; neither is checked for null here.
        this.m_listener = listener;
        this.m_messageAdapter = messageAdapter;
    }

    /**
     * Each call returns a new listener whose QoS is read from the shared listener once, in its
     * constructor, rather than on every message.
     */
    public XQMessageListener createListener() throws XQUnavailableException 
    {
        return new DispatcherMessageListener();
    }

    /**
     * Nothing is held that needs releasing; the shared listener and adapter are left untouched.
     */
    public void destroy() 
    {
      // do nothing
    }

    /**
     * Implementation of XQMessageListener.
     */
    private class DispatcherMessageListener implements XQMessageListener 
    {

       /**
        * Numeric QoS level from EndpointConstants.getQoSAsInt; onMessage compares it only against
        * 1 and 4.
        */
       private int m_qos;

       /**
        * Constructor
        */
       DispatcherMessageListener()
       {
         // Dereferences the factory's listener, so createListener fails with a
         // NullPointerException if the factory was built with a null listener.
         this.m_qos = EndpointConstants.getQoSAsInt(m_listener.getQoS());
       }

       /**
        * Sets the connection's log writer, converts the message, dispatches it with a new
        * callback, then decides from the QoS and the callback whether to report non-delivery; the
        * return value on success is always null.
        */
       public Object onMessage(Object msg, ManagedConnection mc) throws XQNotDeliveredException 
       {

          // The ResourceAdapter log writer is set here so that it doesn't
          // get in the way of hte scripts.  When the ResourceAdapter is
          // called from the scripts, the ManagedConnection will be null.
          // And the ResouceAdapter will log throws the ConnectionRequestInfo
          try 
          {
             // A null connection is the script-invoked case described above, and then the log
             // writer is left alone.
             if( mc != null )
             {
                 mc.setLogWriter(systemLog.getPrintWriter());
             }
          } catch(ResourceException re)
          {
             // Failing to set the log writer is not fatal: it is logged as a warning and the
             // message is still converted and dispatched.
             log.logWarning("The ResourceAdapter is failing when setting the log...No ResourceAdapter logging enabled");
             log.logWarning(re);
          }

          // first convert the incoming message into an XQMessage
          XQMessage xqMessage = null;
          try
          {
              // On conversion failure the error is logged, the listener is never called, and the
              // cause is linked to the thrown XQNotDeliveredException.
              xqMessage = m_messageAdapter.createMessage(msg);
          } catch(XQEndpointException ee)
          {
              log.logError("Can't convert received message to XQMessage");
              log.logError(ee);
              XQNotDeliveredException nde = new XQNotDeliveredException("Can't convert received message to XQMessage");
              nde.setLinkedException(ee);
              throw nde;
          }
      
          // A new callback per message keeps one message's acknowledgement from carrying over to
          // the next.
          QOSCallbackForQuery callback = new QOSCallbackForQuery();
          XQMessageInternal internalMsg = null;
          // Messages from the adapter that already implement XQMessageInternal are passed through
          // as they are; only others get a wrapper.
          if( xqMessage instanceof XQMessageInternal ) {
          	internalMsg = (XQMessageInternal)xqMessage;
          } else {
          	// The wrapper starts with an empty sideband map, no visitor and no endpoint registry.
          	internalMsg = new XQMessageImplWrapper(xqMessage);
          }
          // callback into the scripts
          m_listener.onMessage(internalMsg, callback);

          // for QoS 1 and 4 only throw the exception back
          // if the callback was never acknowledged
          if ((m_qos == 1
              || m_qos == 4)
              && (callback.isAcknowledged() == false)) 
          {
            // Example: with QoS 1 or 4, if the listener returns without calling acknowledge the
            // flag stays false and this throws; with QoS 2 the method returns null whether or not
            // acknowledge was called.
            throw new XQNotDeliveredException("The Message was not processed correctly.  Check the rejected message endpoint for details.");
          } 

          // Reached for every QoS other than 1 and 4, and for 1 and 4 once the callback was
          // acknowledged.
          return null;
       }

       /**
         * Implementation of wrapper around XQMessage for the inbound message,
         * delegating all message operations to the wrapped message.
        */ 
        private class XQMessageImplWrapper implements XQMessageInternal
        {
          /**
           * Every XQMessage operation below forwards to this message; equality (beyond the wrapper
           * being equal to itself), hash code and toString are also those of the wrapped message.
           */
          private XQMessage m_msg = null;
          // sideband properties associated with the message
          private HashMap<String,Object> m_sidebandProperties = new HashMap<String,Object>();
          /**
           * Only stored and returned; stays null until setVisitor is called.
           */
          private ESBVisitor m_visitor = null;
          
          XQMessageImplWrapper( XQMessage msg) 
          {
            m_msg = msg;
          }
          
          public void setVisitor(ESBVisitor v)
          {
          	m_visitor = v;
          }

          public ESBVisitor getVisitor()
          {
          	return m_visitor;
          }

          /**
           * Exceptions thrown by the wrapped message pass through these forwarding methods
           * unchanged.
           */
          public void addPart(XQPart part) throws XQMessageException 
          {
            m_msg.addPart(part);
          }

          public void addPartAt(XQPart part, int index) throws XQMessageException 
          {
            m_msg.addPartAt(part, index);
          }

          public boolean containsHeader(String name) throws XQMessageException 
          {
            return m_msg.containsHeader(name);
          }

          public XQPart createPart() throws XQMessageException 
          {
            return m_msg.createPart();
          }

          public XQPart createPart(Object content, String contentType)
              throws XQMessageException 
          {
            return m_msg.createPart(content, contentType);
          }

          public boolean doesPartExist(String cid) 
          {
            return m_msg.doesPartExist(cid);
          }

          public boolean equals(Object obj) 
          {
            return obj == this || m_msg.equals(obj);
          }

          public boolean getBooleanHeader(String name)
              throws XQMessageException 
          {
            return m_msg.getBooleanHeader(name);
          }

          public byte getByteHeader(String name) throws XQMessageException 
          {
            return m_msg.getByteHeader(name);
          }

          public String getCorrelationId() throws XQMessageException 
          {
            return m_msg.getCorrelationId();
          }

          public double getDoubleHeader(String name)
              throws XQMessageException 
          {
            return m_msg.getDoubleHeader(name);
          }

          public float getFloatHeader(String name) throws XQMessageException 
          {
            return m_msg.getFloatHeader(name);
          }

          public Iterator<String> getHeaderNames() throws XQMessageException 
          {
            return m_msg.getHeaderNames();
          }

          public Object getHeaderValue(String name)
              throws XQMessageException 
          {
            return m_msg.getHeaderValue(name);
          }

          public int getIntHeader(String name) throws XQMessageException 
          {
            return m_msg.getIntHeader(name);
          }

          public long getLongHeader(String name) throws XQMessageException 
          {
            return m_msg.getLongHeader(name);
          }

          public XQPart getPart(int index) throws XQMessageException 
          {
            return m_msg.getPart(index);
          }

          public XQPart getPart(String cid) throws XQMessageException 
          {
            return m_msg.getPart(cid);
          }

          public Document getPartAsDocument(int index, boolean validate)
              throws XQMessageException 
          {
            return m_msg.getPartAsDocument(index, validate);
          }

          public Document getPartAsDocument(String cid, boolean validate)
              throws XQMessageException 
          {
            return m_msg.getPartAsDocument(cid, validate);
          }

          public int getPartCount() throws XQMessageException 
          {
            return m_msg.getPartCount();
          }

          public XQAddress getReplyTo() throws XQMessageException 
          {
            return m_msg.getReplyTo();
          }

          public short getShortHeader(String name)
              throws XQMessageException 
          {
            return m_msg.getShortHeader(name);
          }

          public String getStringHeader(String name)
              throws XQMessageException 
          {
            return m_msg.getStringHeader(name);
          }

          public int hashCode() 
          {
            return m_msg.hashCode();
          }

          public void removeAllParts() throws XQMessageException 
          {
            m_msg.removeAllParts();
          }

          public Object removeHeader(String name)
              throws XQMessageException 
          {
            return m_msg.removeHeader(name);
          }

          public void removePart(int index) throws XQMessageException 
          {
            m_msg.removePart(index);
          }

          public void removePart(String contentID)
              throws XQMessageException 
          {
            m_msg.removePart(contentID);
          }

          public void replacePart(XQPart part, int index) throws XQMessageException 
          {
            m_msg.replacePart(part, index);
          }

          public void replacePart(XQPart part, String cid)
              throws XQMessageException 
          {
            m_msg.replacePart(part, cid);
          }

          public void setBooleanHeader(String name, boolean value)
              throws XQMessageException 
          {
            m_msg.setBooleanHeader(name, value);
          }

          public void setByteHeader(String name, byte value) throws XQMessageException 
          {
            m_msg.setByteHeader(name, value);
          }

          public void setCorrelationId(String id)
              throws XQMessageException 
          {
            m_msg.setCorrelationId(id);
          }

          public void setDoubleHeader(String name, double value)
              throws XQMessageException 
          {
            m_msg.setDoubleHeader(name, value);
          }

          public void setFloatHeader(String name, float value)
              throws XQMessageException 
          {
            m_msg.setFloatHeader(name, value);
          }

          public void setHeaderValue(String name, Object value)
              throws XQMessageException 
          {
            m_msg.setHeaderValue(name, value);
          }

          public void setHeaderValues(Map<String,Object> headers)
              throws XQMessageException 
          {
            m_msg.setHeaderValues(headers);
          }

          public void setIntHeader(String name, int value) throws XQMessageException 
          {
            m_msg.setIntHeader(name, value);
          }

          public void setLongHeader(String name, long value) throws XQMessageException 
          {
            m_msg.setLongHeader(name, value);
          }

          public void setPartFromDocument(int index, Document doc)
              throws XQMessageException 
          {
            m_msg.setPartFromDocument(index, doc);
          }

          public void setPartFromDocument(String cid, Document doc)
              throws XQMessageException 
          {
            m_msg.setPartFromDocument(cid, doc);
          }

          public void setReplyTo(XQAddress replyTo)
              throws XQMessageException 
          {
            m_msg.setReplyTo(replyTo);
          }

          public void setShortHeader(String name, short value)
              throws XQMessageException 
          {
            m_msg.setShortHeader(name, value);
          }

          public void setStringHeader(String name, String value)
              throws XQMessageException 
          {
            m_msg.setStringHeader(name, value);
          }

          public String toString() 
          {
            return m_msg.toString();
          }
          
          // no-op
          public void setEndpointRegistry(IEndpointRegistry endpointRegistry)
          {
          }
          
          // no-op
          public void setupSourceEndpoint(IEndpointRegistry epReg)
          {
          }
          
          // no-op
          public void setupReplyTo(IEndpointRegistry epReg)
          {
          }
          
          /**
           * Always null, since the three setup methods above discard the registry they are given.
           */
          public IEndpointRegistry getEndpointRegistry()
          {
            return null;
          }
          
          /**
           * super.clone copies fields shallowly, so the copy shares the sideband map and visitor
           * with the original while getting its own clone of the wrapped message; if the class is
           * not Cloneable, the stack trace is printed and null is returned.
           */
          public Object clone(){
          	try{
          		XQMessageImplWrapper wrapper = (XQMessageImplWrapper)super.clone();
          		// Replaces the shared reference so that part and header changes on the copy do not
          		// reach the original message.
          		wrapper.m_msg = (XQMessage)m_msg.clone();
          		return wrapper;
          	}catch(CloneNotSupportedException e){
          		e.printStackTrace();
          		return null;
          	}
          }
          
          /**
           * Behaves exactly like clone: shallow copy of the wrapper with a cloned wrapped message,
           * or null on CloneNotSupportedException.
           */
          public Object protectedClone(){
          	try{
          		XQMessageImplWrapper wrapper = (XQMessageImplWrapper)super.clone();
          		wrapper.m_msg = (XQMessage)m_msg.clone();
          		return wrapper;
          	}catch(CloneNotSupportedException e){
          		e.printStackTrace();
          		return null;
          	}
          }
          
          public void addSidebandProperty(String name, Object property) {
        		// The map can be null after setSidebandProperties(null), so it is recreated on
        		// demand; a duplicate name overwrites the earlier value.
        		if( m_sidebandProperties == null ) {
        			m_sidebandProperties = new HashMap<String,Object>();
        		}
        		m_sidebandProperties.put(name, property);
          }

          public Object removeSidebandProperty(String name) {
        		// Returns null both when the name is absent and when the map is null, so callers
        		// cannot tell the two apart.
        		Object property = null;
        		if( m_sidebandProperties != null ) {
        			property = m_sidebandProperties.remove(name);
        		}
        		return property;
          }

          public Object getSidebandProperty(String name)
        	{
        		// Null-safe lookup; a stored null value and a missing name both give null.
        		if( m_sidebandProperties != null ) {
        			return m_sidebandProperties.get(name);
        		} else {
        			return null;
        		}
        	}

          public void setSidebandProperties(HashMap<String,Object> properties) {
        		// Stores the given map itself, not a copy, so later changes by the caller are seen
        		// here; null is accepted and handled by the other sideband methods.
        		m_sidebandProperties = properties;
          }

        	public HashMap<String,Object> getSidebandProperties() {
        		// Returns the live map, or null if one was set, so callers can change the sideband
        		// properties directly.
        		return m_sidebandProperties;
        	}

        	/**
        	 * Creates a new Saxon Processor on every call, reads the part as a DOM document from
        	 * the wrapped message and wraps it as a Saxon node; a missing part surfaces as
        	 * whatever getPartAsDocument throws.
        	 */
        	public NodeInfo getPartAsNodeInfo(  String contentID, boolean validate) throws XQMessageException 
        	{
        		// for use inside the infrastructure; the wrapped message is no XQMessageInternal, so
        		// its part is read as a document and wrapped for Saxon
        		return new Processor(false).newDocumentBuilder().wrap(m_msg.getPartAsDocument(contentID, validate)).getUnderlyingNode();
        	}
        	
        	/**
        	 * Same as the content-ID variant but selects the part by index, again building a new
        	 * Processor per call.
        	 */
        	public NodeInfo getPartAsNodeInfo(int index, boolean validate) throws XQMessageException
        	{
        		// for use inside the infrastructure
        		return new Processor(false).newDocumentBuilder().wrap(m_msg.getPartAsDocument(index, validate)).getUnderlyingNode();
        	}

          };
          
        // callback recording whether the message was acknowledged
        private class QOSCallbackForQuery implements QOSCallback 
        {
            /**
             * False until acknowledge is called; each callback serves a single message.
             */
            private boolean m_acknowledged;

            /**
             * Sets the flag read by onMessage after the listener returns, and always reports
             * success.
             */
            public boolean acknowledge() 
            {
              m_acknowledged = true;
              return true;
            }

            /**
             * Commit does nothing and reports success; only acknowledge affects whether onMessage
             * throws.
             */
            public boolean commit() { return true; }
            /**
             * Rollback does nothing and reports success, and it does not clear an earlier
             * acknowledgement.
             */
            public boolean rollback() { return true; }
            /**
             * Recover does nothing and reports success.
             */
            public boolean recover() { return true; }

            /**
             * Read by onMessage only after the listener's onMessage call has returned.
             */
            boolean isAcknowledged() { return m_acknowledged; }
        };
     }
}
