/*
 * Holds one resolved WSDL operation, pairing its SOAP extension, binding and binding operation
 * with the abstract operation taken from that binding operation. The constructor and accessors are
 * package-private.
 */
package com.bradetec.xqimpl.service.soapunwrap;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Operation;
import javax.wsdl.extensions.soap.SOAPOperation;

public class OperationDetails 
{
    private SOAPOperation m_soapOp;
    private Binding m_binding;
    private BindingOperation m_bindingOp;
    private Operation m_abstractOp;
    
    OperationDetails(SOAPOperation soapOp, BindingOperation bindingOp, Binding binding)
    {
        this.m_soapOp = soapOp;
        this.m_bindingOp = bindingOp;
        // Derived once at construction; a null bindingOp throws NullPointerException here.
        this.m_abstractOp = bindingOp.getOperation();
        this.m_binding = binding;
    }

    Operation getOperation() {
        return m_abstractOp;
    }

    Binding getBinding() {
        return m_binding;
    }

    BindingOperation getBindingOperation() {
        return m_bindingOp;
    }

    SOAPOperation getSOAPOperation() {
        return m_soapOp;
    }
}
