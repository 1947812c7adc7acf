/*
 * Holds a parameter given as raw bytes or as hex text. Text input is decoded to bytes at
 * construction, while byte input is hex-encoded to text on the first getAsString call and then
 * cached.
 */
package com.bradetec.xqimpl.script;

import com.bradetec.xqimpl.util.HexBin;

import java.io.UnsupportedEncodingException;

import org.w3c.dom.Element;

public class HexByteArrayParameterValue extends ParameterValue
{
	private String	m_stringValue;
	private byte[]	m_byteArrayValue = null;

	public HexByteArrayParameterValue( String	paramName, byte[] value )
	{
		super( paramName );
		// A null array leaves the bytes null but sets the text to empty, so getAsString returns ""
		// rather than null.
		if( value == null )
			m_stringValue = "";
		else
			m_byteArrayValue = value;
	}

	public HexByteArrayParameterValue( String paramName, String value ) throws ScriptEngineException
	{
		super( paramName );
		if( value != null )
		{
			try {
				m_byteArrayValue = HexBin.decode( value.getBytes( "utf-8" ) );
			} catch (UnsupportedEncodingException e) {
				throw new ScriptEngineException(e.getMessage(), null, 1);
			}

			// A null result from HexBin.decode becomes a parameter-not-hex-encoded error naming
			// the parameter.
			if( m_byteArrayValue == null )
				throw new ScriptEngineException( "parameter-not-hex-encoded",
									new Object[]{paramName}, 1 );
		}
		else
			value = "";
		// The caller's text is kept, so getAsString returns it as given instead of re-encoding the
		// bytes.
		m_stringValue = value;
	}

	public byte[] getAsByteArray() throws ScriptEngineException
	{
		return m_byteArrayValue;
	}

	public String getAsString()
	{
		if( m_stringValue != null )
			return m_stringValue;
		else
			if( m_byteArrayValue != null )
			{
				m_stringValue = new String( HexBin.encode( m_byteArrayValue ) );
				return m_stringValue;
			}
			else
				return null;
	}

	public Element getAsElement() throws ScriptEngineException
	{
		throw new ScriptEngineException( "byte-array-element-mismatch", 2 );
	}
	
	public boolean isByteArray()
	{
		return true;
	}

	/** 
	 * @see com.bradetec.xqimpl.script.IParameterValue#isXML()
	 */
	public boolean isXML()
	{
		return false;
	}
	
}
