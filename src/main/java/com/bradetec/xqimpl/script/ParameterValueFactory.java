package com.bradetec.xqimpl.script;

import java.io.IOException;

import org.apache.xmlbeans.XmlAnySimpleType;
import org.w3c.dom.Element;

/**
 * Chooses the IParameterValue subtype from the WSDL base type. Base64 is tested before hex, and
 * any other type becomes a StringParameterValue.
 */
public class ParameterValueFactory
{
    private boolean m_loadDTDs = false;
    /**
     * Charset for turning byte arrays into strings. It may be null, and it is handed to
     * Util.createStringFromByteArray as is.
     */
    private String  m_encoding = null;
    
    public ParameterValueFactory(boolean loadDTDs) {
        this(loadDTDs, null);
    }

    public ParameterValueFactory(boolean loadDTDs, String encoding) {
        m_loadDTDs = loadDTDs;
        m_encoding = encoding;
    }

    /**
     * Create a parameter value from DOM Element.
     * @param parameterName Parameter Name
     * @param parameterBaseType Parameter type as defined in WSDL
     * @param value Input param value to encapsulate as Element.
     * @return IParameterValue appropriate to the baseType type.  
     * It will be an XMLParameterValue regardless of the baseType.
     * @throws ScriptEngineException If the element is null.
     */
    public IParameterValue createParameterValue(String parameterName, 
                            String parameterBaseType,
                            Element value) 
                                    throws ScriptEngineException {
        IParameterValue result = null;
        // Null elements are rejected, so an XMLParameterValue built here never wraps null.
        if (value==null) {
            throw new ScriptEngineException(
                            "null-param-value-not-allowed",
                            null, 0);
        }
        result = new XMLParameterValue(parameterName, value);
        result.setBaseType(parameterBaseType);
        return result;
        
    }

    /**
     * Create a parameter value from a string value.
     * @param parameterName Parameter Name
     * @param parameterBaseType Parameter type as defined in WSDL.
     * @param value Input param value to encapsulate as String.
     * @return IParameterValue appropriate to the baseType type.  
     * It will either be a StringParameterValue, 
     * a Base64ByteArrayParameterValue,  or a HexByteArrayParameterValue,
     * or null if the baseType is null.
     * @throws ScriptEngineException If the base64-decoder or hex-decoder fails.
     */
    public IParameterValue createParameterValue(String parameterName, 
                            String parameterBaseType,
                            String value) 
                                    throws ScriptEngineException {
        IParameterValue result = null;
        // With no base type no subtype can be chosen, so the result is null rather than a string
        // value.
        if (parameterBaseType!=null) {
            if (XMLTypeUtils.isBase64Encoded(parameterBaseType)) {
                result = new Base64ByteArrayParameterValue(parameterName, value);
            } else if (XMLTypeUtils.isHexEncoded(parameterBaseType)) {
                // A null value is passed on, and HexByteArrayParameterValue turns it into an empty
                // string with no bytes.
                result = new HexByteArrayParameterValue(parameterName, value);
            } else {
                result = new StringParameterValue(parameterName, value, m_loadDTDs, parameterBaseType);
            }
        }
        // Only reached with a non-null result, because a null base type leaves result null.
        if (result!=null) {
            result.setBaseType(parameterBaseType);
        }
        return result;
    }
    
    /**
     * Create a parameter value from a byte array value.
     * @param parameterName Parameter Name
     * @param parameterBaseType Parameter type as defined in WSDL.
     * @param value Input param value to encapsulate as byte array.
     * @return IParameterValue appropriate to the baseType type.  
     * It will either be a StringParameterValue, 
     * a Base64ByteArrayParameterValue, a HexByteArrayParameterValue.
     * @throws ScriptEngineException If the byte array cannot be converted to a string.
     */
    public IParameterValue createParameterValue(String parameterName, 
                            String parameterBaseType,
                            byte[] value) 
                                    throws ScriptEngineException {
        IParameterValue result = null;
        
        // Base64 and hex types keep the bytes as given. Only other types go through the configured
        // encoding.
        if (XMLTypeUtils.isBase64Encoded(parameterBaseType)) {
            result = new Base64ByteArrayParameterValue(parameterName, value);
            result.setBaseType(parameterBaseType);
            return result;
        }
            
        if (XMLTypeUtils.isHexEncoded(parameterBaseType)) {
            result = new HexByteArrayParameterValue(parameterName, value);
            result.setBaseType(parameterBaseType);
            return result;
        } 
        
        try {
            // A null array becomes an empty string, so the StringParameterValue never receives
            // null from this path.
            String string = "";
            if (value!=null) {
                string = Util.createStringFromByteArray(value, m_encoding);
            }
            result = new StringParameterValue(parameterName, string, m_loadDTDs, parameterBaseType);
            result.setBaseType(parameterBaseType);
            return result;
        } catch (IOException e) {
             // The IOException is linked so its cause is kept once wrapped.
             ScriptEngineException se = new ScriptEngineException(e.getMessage(), null, 0);
             se.setLinkedException(e);
             throw se;
        }
    }
    
    /**
     * Create a parameter value from an XmlBean simple type value.
     * @param parameterName Parameter Name
     * @param value Input param value to encapsulate as XmlAnySimpleType.
     * @return IParameterValue which will be a XMLBeanParameterValue  
     * that encapsulates the XmlAnySimpleType value.
     * @throws ScriptEngineException If the value is null.
     */
    public IParameterValue createParameterValue(String parameterName, 
                            XmlAnySimpleType value) 
                                    throws ScriptEngineException {
        if (value==null) {
            throw new ScriptEngineException(
                            "null-param-value-not-allowed",
                            null, 0);
        }
        // No base type is set on this path, unlike the other overloads.
        return new XMLBeanParameterValue(parameterName, value);
    }
}
