package com.bradetec.xqimpl.config;

import org.w3c.dom.Element;

/**
 * A process: &lt;process name="..." wsdl="..."&gt;.
 */
public class XQProcessConfig extends XQConfiguration
{
    XQProcessConfig(Element element)
    {
        super(element);
    }

    public String getWSDLUrl()
    {
        return getAttribute("wsdl");
    }
}
