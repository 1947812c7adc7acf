package com.bradetec.xqimpl.service.soapunwrap;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Operation;
import javax.wsdl.extensions.soap.SOAPOperation;

public class OperationDetails 
{
    private javax.wsdl.extensions.soap.SOAPOperation m_soapOp;
    private javax.wsdl.Binding m_binding;
    private javax.wsdl.BindingOperation m_bindingOp;
    private javax.wsdl.Operation m_abstractOp;
    
    OperationDetails(javax.wsdl.extensions.soap.SOAPOperation soapOp, javax.wsdl.BindingOperation bindingOp, Binding binding)
    {
        this.m_soapOp = soapOp;
        this.m_bindingOp = bindingOp;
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

    javax.wsdl.extensions.soap.SOAPOperation getSOAPOperation() {
        return m_soapOp;
    }
}
