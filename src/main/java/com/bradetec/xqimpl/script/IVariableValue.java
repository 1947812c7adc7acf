/*
 * Contract for a named variable value with a display type, readable as an element, text, text with
 * XML header or bytes, and able to report whether it holds bytes or XML.
 */
package com.bradetec.xqimpl.script;

import org.w3c.dom.Element;

/**
 * Common value type on which all getAs methods can be implemented.
 */
public interface IVariableValue
{
    public String   getVariableName();
    public String   getDisplayType();
    
    public Element  getAsElement() throws ScriptEngineException;
    public String   getAsString() throws ScriptEngineException;
    public String   getAsStringIncludeXMLHeader() throws ScriptEngineException;
    public byte[]   getAsByteArray() throws ScriptEngineException;
    
    public boolean  isByteArray() throws ScriptEngineException;
    public boolean  isXML() throws ScriptEngineException;
}
