/*
 * Base class holding the state all parameter values share: name, display and base type, direction
 * and a prefix-to-URI map. It answers false to the byte-array, XML and discard checks until a
 * subclass overrides them, and leaves content getters such as getAsString to subclasses.
 */
package com.bradetec.xqimpl.script;

import java.util.HashMap;
import java.util.Map;

public abstract class ParameterValue implements IParameterValue {
    
    /**
     * Prefix to URI; adding a prefix again replaces its earlier URI.
     */
    private Map m_namespaces = new HashMap();
    private String  m_paramName ;
	private String	m_displayType;
	private String	m_baseType;
	/**
	 * New values count as inputs until setDirection says otherwise.
	 */
	private ParameterDirection m_direction = ParameterDirection.IN ;
    
	public ParameterValue(String paramName) {
        m_paramName = paramName ;
	}

    public void setDisplayType(String type) {
        m_displayType = type ;
    }

    public String getDisplayType() {
        return m_displayType ;
    }

    public void setBaseType(String type) {
        m_baseType = type ;
    }

    public String getBaseType() {
        return m_baseType ;
    }

    public String getParamName() {
        return m_paramName ;
    }

    public void setDirection(ParameterDirection direction) {
        m_direction = direction ;
    }

    public ParameterDirection getDirection() {
        return m_direction ;
    }

    public boolean isByteArray() {
        return false ;
    }

    public boolean isXML() {
        return false ;
    }
    
    public boolean isDiscard() {
        return false;
    }
        
    /**
     * Values without an XML header fall back to their plain text.
     */
    public String getAsStringIncludeXMLHeader() throws ScriptEngineException {
        return getAsString() ;
    }

    public void addNamespace(String prefix, String uri) {
        m_namespaces.put(prefix, uri);
    }

    /**
     * Returns null for a prefix that was never added.
     */
    public String getNamespaceURI(String prefix) {
        return (String) m_namespaces.get(prefix);
    }

}
