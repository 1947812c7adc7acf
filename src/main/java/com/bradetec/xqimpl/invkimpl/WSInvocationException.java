package com.bradetec.xqimpl.invkimpl;

import org.apache.wsif.WSIFException;

import org.w3c.dom.Element;

/**
 * A web service invocation that failed, with the WSDL fault it is when it is one.
 */
public class WSInvocationException extends WSIFException
{
    private static final long serialVersionUID = 1L;

    private final String m_faultName;
    private final transient Element m_detail;

    public WSInvocationException(String message, Throwable cause)
    {
        super(message, cause);
        m_faultName = null;
        m_detail = null;
    }

    /**
     * @param faultName the name of the operation's fault, or null when it is none of them
     * @param detail the fault's XML
     */
    public WSInvocationException(String faultName, Element detail, Throwable cause)
    {
        super(faultName != null ? faultName : detail == null ? null : detail.getTagName(), cause);
        m_faultName = faultName;
        m_detail = detail;
    }

    public String getFaultName()
    {
        return m_faultName;
    }

    public Element getDetail()
    {
        return m_detail;
    }
}
