package com.bradetec.esb.framework;

import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQParameters;
import com.bradetec.xq.XQQualityofService;

/**
 * One message on its way through the container: the message, the address it goes to, the
 * parameters of the invocation and its quality of service.
 */
public class EsbMessageExchange
{
    private XQAddress m_destination;
    private final XQMessage m_input;
    private final XQParameters m_params;
    private final XQQualityofService m_qos;

    public EsbMessageExchange(XQAddress destination, XQMessage input, XQParameters params, XQQualityofService qos)
    {
        m_destination = destination;
        m_input = input;
        m_params = params;
        m_qos = qos;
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

    public XQParameters getXQParameters()
    {
        return m_params;
    }

    public XQQualityofService getQoS()
    {
        return m_qos;
    }
}
