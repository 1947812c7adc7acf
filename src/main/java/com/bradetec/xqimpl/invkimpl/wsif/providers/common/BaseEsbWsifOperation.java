package com.bradetec.xqimpl.invkimpl.wsif.providers.common;

import com.bradetec.esb.ws.invocation.ESBWSCommand;
import com.bradetec.xqimpl.ws.addressing.AddressingUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.wsdl.Operation;

import org.apache.wsif.WSIFException;
import org.apache.wsif.WSIFMessage;
import org.apache.wsif.WSIFOperation;
import org.apache.wsif.base.WSIFDefaultMessage;
import org.apache.wsif.providers.WSIFDynamicTypeMap;

import org.w3c.dom.Element;

/**
 * An operation of a port of the ESB binding. Its context message holds the settings of the
 * invocation (Constants), which the destination gets as properties: request and reply, unless
 * the context says otherwise, with a timeout of 90 seconds.
 */
public abstract class BaseEsbWsifOperation implements WSIFOperation
{
    protected final BaseWsifPort m_wsifPort;
    protected final Operation m_portTypeOperation;
    protected final WSIFDynamicTypeMap m_typeMap;
    protected ESBWSCommand m_scriptCommand;
    protected Map inJmsPropVals = new HashMap();
    private WSIFMessage m_context = new WSIFDefaultMessage();

    protected BaseEsbWsifOperation(BaseWsifPort wsifPort, Operation portTypeOperation, WSIFDynamicTypeMap typeMap) throws WSIFException
    {
        m_wsifPort = wsifPort;
        m_portTypeOperation = portTypeOperation;
        m_typeMap = typeMap;
    }

    public void setContext(WSIFMessage context)
    {
        m_context = context;
    }

    protected WSIFMessage getContextNoClone()
    {
        return m_context;
    }

    /**
     * Makes the command of the invocation: the operation, its port type and the endpoint
     * reference of the context, if any.
     */
    protected void initializeCall(WSIFMessage context) throws WSIFException
    {
        m_context = context;
        m_scriptCommand = new ESBWSCommand(m_portTypeOperation, m_wsifPort.getPort().getBinding().getPortType().getQName(),
            (Element)context.getObjectPart(Constants.ENDPOINT_REFERENCE));
    }

    protected void commonCopy(BaseEsbWsifOperation copy) throws WSIFException
    {
        copy.m_context = m_context;
        copy.m_scriptCommand = m_scriptCommand;
        copy.inJmsPropVals.putAll(inJmsPropVals);
    }

    protected void addInputJmsPropertyValues(Map values)
    {
        if (values != null)
        {
            inJmsPropVals.putAll(values);
        }
    }

    /**
     * Gives the destination the parts of the context as properties.
     */
    protected void setDestinationContext(BaseEsbWsifJmsDestination destination) throws WSIFException
    {
        for (Iterator it = m_context.getPartNames(); it.hasNext();)
        {
            String name = (String)it.next();
            destination.setProperty(name, m_context.getObjectPart(name));
        }
        if (!destination.inProps.containsKey(Constants.REQUEST_TIMEOUT))
        {
            destination.setProperty(Constants.REQUEST_TIMEOUT, 0L);
        }
        setDefaultProps(destination.inProps);
    }

    /**
     * Adds the properties that every request of the binding has.
     */
    protected void setDefaultProps(Map jmsProps)
    {
    }

    /**
     * @return the WS-Addressing default action of the operation's input: the target namespace,
     *         the port type's name and the input's name (else the operation's and "Request")
     */
    protected String calculateDefaultAction()
    {
        return AddressingUtils.getDefaultAction(m_wsifPort.getPort().getBinding().getPortType().getQName(), m_portTypeOperation);
    }

    public Operation getPortTypeOperation()
    {
        return m_portTypeOperation;
    }

    public boolean executeRequestResponseOperation(WSIFMessage input, WSIFMessage output, WSIFMessage fault) throws WSIFException
    {
        if (!contextHas(Constants.SYNC_REQUEST_REPLY))
        {
            m_context.setObjectPart(Constants.SYNC_REQUEST_REPLY, Boolean.TRUE);
        }
        initializeCall(m_context);
        return invokeRequestResponseOperation(input, output);
    }

    public void executeInputOnlyOperation(WSIFMessage input) throws WSIFException
    {
        m_context.setObjectPart(Constants.SYNC_REQUEST_REPLY, Boolean.FALSE);
        initializeCall(m_context);
        invokeRequestResponseOperation(input, null);
    }

    private boolean contextHas(String name)
    {
        for (Iterator it = m_context.getPartNames(); it.hasNext();)
        {
            if (name.equals(it.next()))
            {
                return true;
            }
        }
        return false;
    }

    public abstract boolean invokeRequestResponseOperation(WSIFMessage input, WSIFMessage output) throws WSIFException;

    public abstract WSIFOperation copy() throws WSIFException;
}
