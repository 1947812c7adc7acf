package com.bradetec.xqimpl.config;

import org.w3c.dom.Element;

/**
 * A connection to the broker: &lt;connection name="..." url="tcp://host:port"&gt;; or to a resource
 * adapter: &lt;connection name="..." type="..."&gt; naming its connection type, with parameters that
 * set the properties of its managed connection factory.
 */
public class XQConnectionConfig extends XQConfiguration
{
    XQConnectionConfig(Element element)
    {
        super(element);
    }

    /**
     * @return the name of the connection type of a connection to a resource adapter, or null
     */
    public String getConnectionTypeName()
    {
        return getAttribute("type");
    }

    public String getURL()
    {
        return getAttribute("url");
    }
}
