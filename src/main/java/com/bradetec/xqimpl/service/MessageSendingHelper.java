package com.bradetec.xqimpl.service;

import com.bradetec.esb.framework.EsbMessageExchange;
import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQEndpointException;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xqimpl.common.XQAbstractAddressImpl;
import com.bradetec.xqimpl.config.XQConfigManager;
import com.bradetec.xqimpl.endpoint.container.Endpoint;
import com.bradetec.xqimpl.endpoint.container.EndpointManager;

/**
 * Sends messages to their addresses: an endpoint address to that endpoint, a service address to
 * the service's entry endpoint, the reply-to address to the message's reply-to; a process
 * address starts the process in this container, at the address's step when it names one.
 */
public class MessageSendingHelper
{
    /**
     * Sends the exchange's message to its destination address.
     *
     * @param sender the name of the sending service or process, recorded on the message
     */
    public static void sendToAddress(EsbMessageExchange mex, String sender) throws XQEndpointException
    {
        XQMessage message = mex.getInputMessage();
        XQAddress address = mex.getDestinationAddress();
        try
        {
            setSender(message, sender);
            if (address.getType() == 3)
            {
                address = message.getReplyTo();
            }
            String endpointName;
            if (address != null && address.getType() == 2 && XQContainer.getProcessEngine() != null)
            {
                XQContainer.getProcessEngine().startProcess(address.getName(), address instanceof XQAbstractAddressImpl ? ((XQAbstractAddressImpl)address).getStepName() : null, message);
                return;
            }
            if (address != null && address.getType() == 0)
            {
                endpointName = address.getName();
            }
            else if (address != null && address.getType() == 1)
            {
                endpointName = XQConfigManager.getInstance(null).lookupServiceConfig(address.getName()).getEntryEndpoint();
            }
            else
            {
                throw new XQEndpointException("Cannot send to address " + mex.getDestinationAddress());
            }
            ((Endpoint)EndpointManager.getInstance().getEndpoint(endpointName)).sendWithQoS(null, false, mex.getQoS(), message);
        }
        catch (XQEndpointException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new XQEndpointException("Cannot send to address " + address, e);
        }
    }

    public static void setSender(XQMessage message, String sender)
    {
        try
        {
            message.setStringHeader(XQServiceConstants.INTRACONTAINER_SENDER, sender);
        }
        catch (XQMessageException e)
        {
            throw new IllegalArgumentException(e);
        }
    }
}
