package com.bradetec.xqimpl.config;

import org.w3c.dom.Element;

/**
 * A connection to the broker: &lt;connection name="..." url="tcp://host:port"&gt;.
 */
public class XQConnectionConfig extends XQConfiguration
{
    XQConnectionConfig(Element element)
    {
        super(element);
    }

    public String getURL()
    {
        return getAttribute("url");
    }
}
