package com.bradetec.esb.process.mapping;

import com.bradetec.xqimpl.util.xml.Namespace;

import java.util.Map;

/**
 * The mapping rules that transform the messages of a step.
 */
public interface MessageMapper
{
    /**
     * @return the namespaces of the rules' expressions by prefix, or null
     */
    public Map<String,Namespace> getNamespaceMap();
}
