package com.bradetec.xqimpl.service.soapunwrap;

import com.bradetec.xqimpl.ws.addressing.AddressingUtils;

import java.util.List;
import java.util.Map;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Input;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.xml.namespace.QName;

/**
 * Finds the operations of a WSDL definition by the actions of a request, over its SOAP bindings.
 */
public class WSDLContext
{
    private Definition m_definition;

    public WSDLContext(Definition definition)
    {
        m_definition = definition;
    }

    public Definition getDefinition()
    {
        return m_definition;
    }

    /**
     * Finds the operation whose input has the WS-Addressing action wsaAction (as an Action
     * attribute of a WS-Addressing namespace, else the default action
     * targetNamespace/portType/input), or else whose soap:operation has the soapAction (with or
     * without quotes). An operation that has no style of its own takes that of its binding, or
     * "document".
     * @param bindingName the binding to look in, or null for all of them
     * @return the operation, or null when none has these actions
     */
    public OperationDetails resolveOperation(String wsaAction, String soapAction, QName bindingName)
    {
        if (soapAction != null && soapAction.length() > 1 && soapAction.startsWith("\"") && soapAction.endsWith("\""))
        {
            soapAction = soapAction.substring(1, soapAction.length() - 1);
        }
        OperationDetails bySOAPAction = null;
        for (Object b : m_definition.getAllBindings().values())
        {
            Binding binding = (Binding) b;
            if (bindingName != null && !bindingName.equals(binding.getQName()))
            {
                continue;
            }
            for (Object o : binding.getBindingOperations())
            {
                BindingOperation bop = (BindingOperation) o;
                SOAPOperation soapOp = (SOAPOperation) getExtension(bop.getExtensibilityElements(), SOAPOperation.class);
                if (soapOp == null)
                {
                    continue;
                }
                if (soapOp.getStyle() == null)
                {
                    SOAPBinding soapBinding = (SOAPBinding) getExtension(binding.getExtensibilityElements(), SOAPBinding.class);
                    soapOp.setStyle(soapBinding == null || soapBinding.getStyle() == null ? "document" : soapBinding.getStyle());
                }
                if (wsaAction != null && wsaAction.equals(getWSAAction(binding, bop)))
                {
                    return new OperationDetails(soapOp, bop, binding);
                }
                if (bySOAPAction == null && soapAction != null && soapAction.equals(soapOp.getSoapActionURI()))
                {
                    bySOAPAction = new OperationDetails(soapOp, bop, binding);
                }
            }
        }
        return bySOAPAction;
    }

    private String getWSAAction(Binding binding, BindingOperation bop)
    {
        Input input = bop.getOperation().getInput();
        for (Object o : input.getExtensionAttributes().entrySet())
        {
            Map.Entry attr = (Map.Entry) o;
            String ns = ((QName) attr.getKey()).getNamespaceURI();
            if ("Action".equals(((QName) attr.getKey()).getLocalPart())
                && (AddressingUtils.isAddressingNS(ns) || AddressingUtils.isAddressingBindingNS(ns)))
            {
                return String.valueOf(attr.getValue());
            }
        }
        return AddressingUtils.getDefaultAction(binding.getPortType().getQName(), bop.getOperation());
    }

    private static Object getExtension(List elements, Class type)
    {
        for (Object e : elements)
        {
            if (type.isInstance(e))
            {
                return e;
            }
        }
        return null;
    }
}
