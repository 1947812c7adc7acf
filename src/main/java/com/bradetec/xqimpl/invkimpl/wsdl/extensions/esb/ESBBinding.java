package com.bradetec.xqimpl.invkimpl.wsdl.extensions.esb;

import javax.wsdl.extensions.ExtensibilityElement;
import javax.xml.namespace.QName;

/**
 * The ESB binding of a WSDL binding, &lt;esb:binding/&gt; in the namespace
 * http://www.bradetec.com/sonicxq/: its operations are sent as XQ messages over JMS.
 */
public class ESBBinding implements ExtensibilityElement
{
    private QName m_elementType;
    private Boolean m_required;

    public void setElementType(QName elementType)
    {
        m_elementType = elementType;
    }

    public QName getElementType()
    {
        return m_elementType;
    }

    public void setRequired(Boolean required)
    {
        m_required = required;
    }

    public Boolean getRequired()
    {
        return m_required;
    }
}
