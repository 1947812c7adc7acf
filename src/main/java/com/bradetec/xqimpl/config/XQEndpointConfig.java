package com.bradetec.xqimpl.config;

import org.w3c.dom.Element;

/**
 * An endpoint: &lt;endpoint name="..." connection="..."&gt; with the parameters of its type,
 * such as destination and type (QUEUE or TOPIC) for a JMS endpoint.
 */
public class XQEndpointConfig extends XQConfiguration
{
    XQEndpointConfig(Element element)
    {
        super(element);
    }

    public XQEndpointConfig(XQEndpointConfig source)
    {
        super(source);
    }

    /**
     * @return the name of the connection the endpoint uses, or null for the container's first
     */
    public String getConnectionName()
    {
        return getAttribute("connection");
    }
}
