package com.bradetec.xqimpl.config;

import org.w3c.dom.Element;

/**
 * The settings that all endpoints of one type share.
 */
public class XQEndpointTypeConfig extends XQConfiguration
{
    XQEndpointTypeConfig(Element element)
    {
        super(element);
    }
}
