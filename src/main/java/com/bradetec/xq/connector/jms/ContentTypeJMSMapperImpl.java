package com.bradetec.xq.connector.jms;

import com.bradetec.xq.XQLog;
import com.bradetec.xqimpl.util.URLUtil;
import com.bradetec.xqimpl.util.log.XQLogImpl;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Implementation of ContentTypeJMSMapper.
 * 
 */
public class ContentTypeJMSMapperImpl 
	implements ContentTypeJMSMapper	
{
	static private String UNABLE_TO_LOAD_MAPPING_OVERRIDES_ERR_MSG = "Cannot load XQMessage Content-Type to JMS type mapping overrides.";
	
	private static XQLog s_log = XQLogImpl.getCategoryLog(512);
	
	private Hashtable<String, String> m_mappings = null;
	private boolean m_hasMappings = false;
	
	/**
	 * Constructor of ContentTypeJMSMapperImpl.
	 * 
	 * @param 	overridePropertiesFileURL	Fully-qualified URL of the properties file containing the content-type -> JMS type overrides.
	 */
	ContentTypeJMSMapperImpl(String overridePropertiesFileURL) 
	{
		if (overridePropertiesFileURL != null)
		{	
			// Check if the file exists.			
			if (URLUtil.exists(overridePropertiesFileURL))
			{ 
				Properties props = new Properties();
				m_mappings = new Hashtable<String, String> ();
				
				try (InputStream in = URLUtil.getInputStream(new URL(overridePropertiesFileURL)))
				{
					props.load(in);
					
					// Store the Properties object from the properties URL to a new Hashtable for easy-lookup.
					Enumeration<?> propNames = props.propertyNames();
					
					s_log.logDebug("Processing XQMessage Content-Type to JMS type mapping overrides from properties file \"" + 
							overridePropertiesFileURL + "\": ");
					
					while(propNames.hasMoreElements())
					{
						// Each pair in the Properties is key1=value1 where key1 corresponds to the MIME Content-Type 
						// and value1 corresponds to the JMS type.
						String name  = (String)propNames.nextElement();
						String value = props.getProperty(name);
						
						s_log.logDebug("name=" + name + " value=" + value);
						
						// Validate mapping.
						if (ContentTypeJMSMapperConstants.JMSMessageType.UNKNOWN == getJMSMessageType(value))
						{
							// Being liberal by ignoring an invalid JMS type will result in the type being ignored; still 
							// allows other mappings to be honored.
							s_log.logWarning("Ignoring unknown or unsupported JMS type in mapping: " +							
								"content-type pattern=\"" + name + "\" " +
								"JMS type=\"" + value + "\"");							
						}
						else
						{
							// Leave MIME type of */* as-is.
							if (name.equals("*/*"))
							{
								m_mappings.put(name, value);
							}
							else
							{
								// Valid MIME type and JMS type.
								
								// Lowercase MIME content type; lookups are done on lower-cased content types.
								name = name.toLowerCase();
								
								// Shorten to a general base MIME type if specified
								// e.g. "text/*" -> "text/"
								int delimIndex = name.indexOf("/*");
								if (delimIndex > 0)
								{
									name = name.substring(0, delimIndex + 1); // +1 to include the '/' character
								}
								
								// Add valid mapping.
								m_mappings.put(name, value);
							}
						}
					}
					
					// Mappings have been loaded successfully if there is at least one property.
					if (props.size() > 0)
					{
						m_hasMappings = true;
					}
				}
				catch (MalformedURLException e)
				{
					// Whenever exception occurs, allow other mappings to be honored.
					s_log.logWarning(UNABLE_TO_LOAD_MAPPING_OVERRIDES_ERR_MSG);
					s_log.logWarning("Malformed URL: " + overridePropertiesFileURL);
					s_log.logWarning(e);
				}
				catch (IOException e)
				{
					// Whenever exception occurs, allow other mappings to be honored.
					s_log.logWarning(UNABLE_TO_LOAD_MAPPING_OVERRIDES_ERR_MSG);
					s_log.logWarning(e);
				}
				catch (IllegalArgumentException e)
				{
					// Whenever exception occurs, allow other mappings to be honored.
					s_log.logWarning(UNABLE_TO_LOAD_MAPPING_OVERRIDES_ERR_MSG);
					s_log.logWarning(e);
				}
			}
			else
			{
                s_log.logWarning(UNABLE_TO_LOAD_MAPPING_OVERRIDES_ERR_MSG);
                s_log.logWarning("File does not exist: " + overridePropertiesFileURL);									                    
				// Whenever file is specified but does not exist, allow other mappings to be honored.
			}
		}
	}

	/**
	 * Using the provide String contentType, returns the matched JMS type.
	 * Returns JMSMessageType.UNKNOWN if a mapping was not found.
	 * 
	 * If the wildcard MIME content-type was specified in the mapping 
	 * overrides and there is a mapping in the specified file, the JMS type 
	 * corresponding to the wildcard MIME content-type is returned.
	 * 
	 * If no content-type value pattern matches the provided content-type, then there is no 
	 * mapping override available and JMSMessageType.UNKNOWN is returned.
	 * 
	 * @return	JMS type for this content-Type; JMSMessageType.UNKNOWN is returned if there 
	 * 				is no specific mapping defined.
	 */
	@Override
	public ContentTypeJMSMapperConstants.JMSMessageType getMatchedJMSMessageType(String contentType) 
	{
		// Default value is always JMSMessageType.UNKNOWN regardless of if there are 
		// no mappings or if there are mappings but their is no match is found.
		ContentTypeJMSMapperConstants.JMSMessageType defaultType = ContentTypeJMSMapperConstants.JMSMessageType.UNKNOWN;
		
		// Dont have to do anything if there are no mappings.
		if (!hasMappings())
		{
			return defaultType;
		}
		
		// Lower case the given contentType as mappings have been made from
		// configured values through lower-case conversions.
		if (contentType != null)
		{
			contentType = contentType.toLowerCase();
		}
	
		// Populate default type from "*/*" property if possible.
		if (m_mappings != null)
		{
			String defaultTypeString = m_mappings.get("*/*");					
			if (defaultTypeString != null)
			{
				defaultType = getJMSMessageType(defaultTypeString);			
			}			
		}

		// Dont need to try looking up null content type
		if (contentType == null)
		{
			// Match not possible with null content type.
			// Return default JMS message type.
			return defaultType;
		}
		
		// Get mapped JMS type.
		if (m_mappings != null)
		{
			String mappedContentType = contentType;

			// MIME-type may have a character set, so the mapping will ONLY ever
			// be the base media type
			//
			// i.e. text/plain; charset="UTF-8" -> text/plain
			int index = mappedContentType.indexOf(";");
			if (index > 0)
			{				
				mappedContentType = mappedContentType.substring(0, index);
			}

			String mappedJMSMessageTypeString = m_mappings.get(mappedContentType);
						
			if (mappedJMSMessageTypeString == null)
			{
				// Shorten to a general base MIME type if specified
				// e.g. "text/plain" -> "text/"
				int delimIndex  = mappedContentType.indexOf("/");
				if (delimIndex > 0)
				{
					// Try looking up a JMS type based on the 
					// base MIME type.
					//
					// +1 to include the '/' character.
					mappedContentType = mappedContentType.substring(0, delimIndex + 1);
					mappedJMSMessageTypeString = m_mappings.get(mappedContentType);
				}
			}

			ContentTypeJMSMapperConstants.JMSMessageType mappedJMSMessageType = getJMSMessageType(mappedJMSMessageTypeString);
			
			// Check if match was found
			if (mappedJMSMessageType != ContentTypeJMSMapperConstants.JMSMessageType.UNKNOWN)
			{
				return mappedJMSMessageType;
			}
		}
		
		// Match not found.
		// Return default JMS message type.
		return defaultType;
	}	
	
	/**
	 * @return	<code>true</code> if there are mappings; <code>false</code> otherwise.
	 */
	@Override
	public boolean hasMappings() 
	{
		return m_hasMappings;
	}
	
	/**
	 * Returns JMS type in JMSMessageType enum.
	 * 
	 * @param	messageType last matched JMS type.
	 * @return	JMS type in JMSMessageType enum, JMSMessageType.UNKNOWN if a specific mapping was not defined.
	 */
	private ContentTypeJMSMapperConstants.JMSMessageType getJMSMessageType(String messageType)
	{
		if (messageType != null)
		{
			if (messageType.equals("TEXT"))
			{
				return ContentTypeJMSMapperConstants.JMSMessageType.TEXT;
			} 
			else if (messageType.equals("XML"))
			{
				return ContentTypeJMSMapperConstants.JMSMessageType.XML;
			}
			else if (messageType.equals("MULTIPART"))
			{
				return ContentTypeJMSMapperConstants.JMSMessageType.MULTIPART;
			}
			else if (messageType.equals("BYTES"))
			{		
				return ContentTypeJMSMapperConstants.JMSMessageType.BYTES;
			}
		}
		
		return ContentTypeJMSMapperConstants.JMSMessageType.UNKNOWN;
	}

    /**
     * @return the content-type to JMS type mappings; <code>null</code> if no overrides file was loaded.
     */
    @Override
    public Dictionary<String, String> getMappings()
    {
        return m_mappings;
    }
}
