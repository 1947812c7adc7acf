package com.bradetec.xqimpl.invkimpl.wsif.providers.common;

import com.bradetec.esb.ws.invocation.ESBWSCommand;
import com.bradetec.xqimpl.invkimpl.WSInvocationException;

import javax.wsdl.Fault;
import javax.wsdl.Part;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * Turns the faults of an invocation into exceptions, by the WSDL faults of its operation.
 */
public abstract class BaseExceptionCreator
{
    protected final ESBWSCommand m_command;

    protected BaseExceptionCreator(ESBWSCommand command)
    {
        m_command = command;
    }

    /**
     * @param faultName the name of the fault, or null to find it by the element
     * @param byType whether a fault part of the element's type matches too
     * @param byElement whether a fault part of the element's name matches
     * @return the operation's fault that the element is, or null
     */
    protected WSInvocationException getFaultDefinition(Element element, String faultName, boolean byType, boolean byElement)
    {
        QName name = new QName(element.getNamespaceURI(), element.getLocalName() == null ? element.getTagName() : element.getLocalName());
        for (Object o : m_command.getOperation().getFaults().values())
        {
            Fault fault = (Fault)o;
            if (fault.getName().equals(faultName))
            {
                return new WSInvocationException(fault.getName(), element, null);
            }
            for (Object p : fault.getMessage().getParts().values())
            {
                Part part = (Part)p;
                if ((byElement && name.equals(part.getElementName())) || (byType && name.equals(part.getTypeName())))
                {
                    return new WSInvocationException(fault.getName(), element, null);
                }
            }
        }
        return null;
    }
}
