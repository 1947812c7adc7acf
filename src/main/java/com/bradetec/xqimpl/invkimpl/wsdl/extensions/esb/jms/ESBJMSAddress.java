package com.bradetec.xqimpl.invkimpl.wsdl.extensions.esb.jms;

import javax.wsdl.extensions.ExtensibilityElement;
import javax.xml.namespace.QName;

/**
 * The address of a WSDL port of the ESB binding, &lt;esb:address location="..."/&gt;: the name of
 * the container endpoint that its requests go to.
 */
public class ESBJMSAddress implements ExtensibilityElement
{
    private QName m_elementType;
    private Boolean m_required;
    private String m_location;

    public String getLocation()
    {
        return m_location;
    }

    public void setLocation(String location)
    {
        m_location = location;
    }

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
