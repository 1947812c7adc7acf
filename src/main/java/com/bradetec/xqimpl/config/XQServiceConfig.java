package com.bradetec.xqimpl.config;

import org.w3c.dom.Element;

/**
 * A service: &lt;service name="..." class="..." entry="..." exit="a,b" fault="..." rme="..."
 * wsdl="..."&gt; with its init parameters.
 */
public class XQServiceConfig extends XQConfiguration
{
    XQServiceConfig(Element element)
    {
        super(element);
    }

    public String getClassName()
    {
        return getAttribute("class");
    }

    public String getEntryEndpoint()
    {
        return getAttribute("entry");
    }

    /**
     * @return the names of the exit endpoints; none when the attribute is missing
     */
    public String[] getExitEndpoints()
    {
        String exits = getAttribute("exit");
        return exits == null || exits.trim().length() == 0 ? new String[0] : exits.trim().split("\\s*,\\s*");
    }

    public String getFaultEndpoint()
    {
        return getAttribute("fault");
    }

    public String getRMEEndpoint()
    {
        return getAttribute("rme");
    }

    public String getWSDLUrl()
    {
        return getAttribute("wsdl");
    }
}
