/*
 * Contract for a named script parameter value readable as bytes, text or a DOM element, tagged
 * with display and base types, a direction and namespace prefixes.
 */
package com.bradetec.xqimpl.script;

import org.w3c.dom.Element;

public interface IParameterValue
{

    /**
     * Binds a prefix to a namespace URI for this value; ParameterValue keeps these in a map.
     */
    public void addNamespace(String prefix, String uri);
    public String getNamespaceURI(String prefix);
            
    public byte []  getAsByteArray() throws ScriptEngineException ;

    public String   getAsString() throws ScriptEngineException ;

    public String	getAsStringIncludeXMLHeader() throws ScriptEngineException;

	public Element	getAsElement() throws ScriptEngineException;

	public String	getParamName();
	
	public void		setDisplayType( String type );
	
	public void		setBaseType( String type );
	
	public String	getDisplayType();

	public String	getBaseType();

	public void		setDirection( ParameterDirection direction );
	
	public ParameterDirection	getDirection();
	
	public boolean	isByteArray();

	public boolean	isXML();
	
    public boolean  isDiscard() ;
}
