package com.bradetec.esb.framework;

import com.bradetec.esb.process.caching.CachingDefinition;
import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageFactory;
import com.bradetec.xq.XQParameters;
import com.bradetec.xq.XQQualityofService;
import com.bradetec.xqimpl.endpoint.container.IEndpointRegistry;

import java.util.Set;

/**
 * One message on its way through the container: the message, the address it goes to, the
 * parameters of the invocation and its quality of service.
 */
public class EsbMessageExchange implements Cloneable
{
    private XQAddress m_destination;
    private XQMessage m_input;
    private Set<XQAddress> m_nextAddresses;
    private boolean m_immediate;
    private boolean m_responseToReplyTo;
    private boolean m_inProcess;
    private CachingDefinition m_caching;
    private final XQParameters m_params;
    private final XQQualityofService m_qos;

    public EsbMessageExchange(XQAddress destination, XQMessage input, XQParameters params, XQQualityofService qos)
    {
        m_destination = destination;
        m_input = input;
        m_params = params;
        m_qos = qos;
    }

    /**
     * @param immediate whether the exchange is sent at once rather than through a process
     * @return an exchange of the message to the destination; the others are not needed to send
     *         it at once
     */
    public static EsbMessageExchange createImmediate(EsbMessageExchange parent, XQAddress destination, XQMessageFactory factory,
        XQMessage message, XQParameters params, XQQualityofService qos, boolean immediate, IEndpointRegistry registry)
    {
        EsbMessageExchange mex = new EsbMessageExchange(destination, message, params, qos);
        mex.m_immediate = immediate;
        return mex;
    }

    public XQAddress getDestinationAddress()
    {
        return m_destination;
    }

    public void setDestinationAddress(XQAddress destination)
    {
        m_destination = destination;
    }

    public XQMessage getInputMessage()
    {
        return m_input;
    }

    public void setInputMessage(XQMessage input)
    {
        m_input = input;
    }

    /**
     * @return where the service of a process step sends its output by default, or null outside
     *         a process
     */
    public Set<XQAddress> getNextAddresses()
    {
        return m_nextAddresses;
    }

    public void setNextAddresses(Set<XQAddress> nextAddresses)
    {
        m_nextAddresses = nextAddresses;
    }

    /**
     * @return the caches that the service's outputs for the message are kept in, or null
     */
    public CachingDefinition getCachingDefinition()
    {
        return m_caching;
    }

    public void setCachingDefinition(CachingDefinition caching)
    {
        m_caching = caching;
    }

    /**
     * @return whether the exchange is sent at once rather than through its process
     */
    public boolean isExchangeImmediate()
    {
        return m_immediate;
    }

    /**
     * @return whether the answer goes to the message's reply-to
     */
    public boolean isResponseToReplyTo()
    {
        return m_responseToReplyTo;
    }

    /**
     * @param inProcess whether the destination runs in this container
     */
    public void setInProcess(boolean inProcess)
    {
        m_inProcess = inProcess;
    }

    /**
     * @return a copy that shares the message and the parameters
     */
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError(e);
        }
    }

    public XQParameters getXQParameters()
    {
        return m_params;
    }

    public XQQualityofService getQoS()
    {
        return m_qos;
    }
}
