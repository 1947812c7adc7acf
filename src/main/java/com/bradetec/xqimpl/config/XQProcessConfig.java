package com.bradetec.xqimpl.config;

import org.w3c.dom.Element;

/**
 * A process: &lt;process name="..." definition="..." entry="..." wsdl="..."&gt;.
 */
public class XQProcessConfig extends XQConfiguration
{
    XQProcessConfig(Element element)
    {
        super(element);
    }

    /**
     * @return the location of the process definition: a file path, a sonicfs: or a classpath: URL
     */
    public String getDefinition()
    {
        return getAttribute("definition");
    }

    /**
     * @return the endpoint whose messages start the process, or null
     */
    public String getEntryEndpoint()
    {
        return getAttribute("entry");
    }

    public String getWSDLUrl()
    {
        return getAttribute("wsdl");
    }
}
