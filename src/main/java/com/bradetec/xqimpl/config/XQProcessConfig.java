package com.bradetec.xqimpl.config;

import com.bradetec.xqimpl.envelope.XQAddressImpl;

import org.w3c.dom.Element;

/**
 * A process: &lt;process name="..." definition="..." entry="..." trackingLevel="..."
 * trackingEndpoint="..." wsdl="..."&gt;.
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

    /**
     * @return how the process is tracked, or null when trackingLevel is not above 0
     */
    public XQTrackingDetailsConfig getTrackingDetails()
    {
        String level = getAttribute("trackingLevel");
        return level == null || Integer.parseInt(level) <= 0 ? null
            : new XQTrackingDetailsConfig(Integer.parseInt(level), new XQAddressImpl(getAttribute("trackingEndpoint"), 0));
    }

    public String getWSDLUrl()
    {
        return getAttribute("wsdl");
    }
}
