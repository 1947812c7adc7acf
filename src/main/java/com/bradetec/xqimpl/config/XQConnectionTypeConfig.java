package com.bradetec.xqimpl.config;

import org.w3c.dom.Element;

/**
 * A type of connection to a resource adapter: &lt;connectionType name="..." specVersion="JCA
 * 1.0|JCA Interim" rar="URI of the RAR" descriptor="path of the deployment descriptor in the
 * RAR"&gt;.
 */
public class XQConnectionTypeConfig extends XQConfiguration
{
    XQConnectionTypeConfig(Element element)
    {
        super(element);
    }

    /**
     * @return how the resource adapter is deployed, or null when the type names no RAR
     */
    public XQJCADeploymentHelper getJCADeployment()
    {
        return getAttribute("rar") == null ? null : new XQJCADeploymentHelper(this);
    }
}
