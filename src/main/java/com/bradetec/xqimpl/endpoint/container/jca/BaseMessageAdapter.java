/*
 * Gives XQMessageAdapter implementations a common base. init takes the message factory from the
 * adapter context, and createMessage() then builds messages through it. send, call,
 * createMessage(Object) and createSubscriptionSpec throw UnsupportedOperationException unless a
 * subclass overrides them.
 */
package com.bradetec.xqimpl.endpoint.container.jca;

import com.bradetec.xq.XQEndpointCreationException;
import com.bradetec.xq.XQEndpointException;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageFactory;
import com.bradetec.xq.adapter.XQAdapterContext;
import com.bradetec.xq.adapter.XQMessageAdapter;

import java.util.Map;

public abstract class BaseMessageAdapter implements XQMessageAdapter
{
    /**
     * Set only by init, so createMessage() depends on init having run first; before that the field
     * is still null.
     */
    protected XQMessageFactory m_messageFactory;

    /* (non-Javadoc)
     * @see com.bradetec.xq.adapter.XQMessageAdapter#init(com.bradetec.xq.adapter.XQAdapterContext)
     */
    public void init(XQAdapterContext adapterContext) throws XQEndpointCreationException
    {
        // Caches the context's factory so later createMessage() calls do not need the context.
        m_messageFactory = adapterContext.getMessageFactory();
    }

    /* (non-Javadoc)
     * @see com.bradetec.xq.adapter.XQMessageAdapter#destroy()
     */
    public void destroy()
    {
    }

    public void send(XQMessage msg) throws XQEndpointException
    {
        throw new UnsupportedOperationException("Method send() not yet implemented.");
    }

    public XQMessage call(XQMessage msg, long timeout) throws XQEndpointException
    {
        throw new UnsupportedOperationException("Method call() not yet implemented.");
    }

    /* (non-Javadoc)
     * @see com.bradetec.xq.adapter.XQMessageAdapter#createMessage()
     */
    public XQMessage createMessage() throws XQEndpointException
    {
        return m_messageFactory.createMessage();
    }

    /* (non-Javadoc)
     * @see com.bradetec.xq.adapter.XQMessageAdapter#createMessage(java.lang.Object)
     */
    public XQMessage createMessage(Object nativeMessage) throws XQEndpointException
    {
        // Turning native objects into messages is left to subclasses; this base only builds new
        // messages through the factory.
        throw new UnsupportedOperationException("Method createMessage() not yet implemented.");
    }

    /* (non-Javadoc)
     * @see com.bradetec.xq.adapter.XQMessageAdapter#createSubscriptionSpec()
     */
    public Map createSubscriptionSpec() throws XQEndpointException
    {
        throw new UnsupportedOperationException("Method createSubscriptionSpec() not yet implemented.");
    }
}
