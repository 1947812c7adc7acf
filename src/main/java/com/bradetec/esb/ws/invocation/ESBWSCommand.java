package com.bradetec.esb.ws.invocation;

import javax.wsdl.Operation;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * A web service invocation: the operation of a port type, and the endpoint reference it is
 * sent to.
 */
public class ESBWSCommand
{
    private final Operation m_operation;
    private final QName m_portType;
    private final Element m_endpointReference;

    /**
     * @param endpointReference the WS-Addressing endpoint reference, or null
     */
    public ESBWSCommand(Operation operation, QName portType, Element endpointReference)
    {
        m_operation = operation;
        m_portType = portType;
        m_endpointReference = endpointReference;
    }

    public Operation getOperation()
    {
        return m_operation;
    }

    public String getOperationName()
    {
        return m_operation.getName();
    }

    public QName getPortType()
    {
        return m_portType;
    }

    public Element getEndpointReference()
    {
        return m_endpointReference;
    }
}
