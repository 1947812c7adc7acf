package com.bradetec.esb.itinerary.def;

import com.bradetec.esb.process.def.ProcessResource;
import com.bradetec.esb.process.def.ProcessResourceFactory;

import javax.xml.stream.XMLStreamReader;

import org.w3c.dom.Element;

/**
 * Process resource factory for ESB
 */
public class ESBProcessResourceFactory implements ProcessResourceFactory
{
    public ESBProcessResourceFactory()
    {
        super();
    }
    
    public ProcessResource createProcessResource(
    		String resourceName, String location, Object contents)
    {
        ProcessResource res = null;
        
        if (contents != null)
        {
            if (contents instanceof String)
                res = new ESBProcessStringResource(resourceName, (String) contents);
            else if(contents instanceof Element)
                res = new ESBProcessXmlResource(resourceName, (Element) contents);
            else if (contents instanceof XMLStreamReader)
                res = new ESBProcessXmlStreamResource(resourceName, (XMLStreamReader)contents);
        }
        else if (location != null)
        {
            if (location.startsWith("sonicfs://"))
            {
                res = new ESBProcessDSResource (resourceName, location);
            }                
            else if (location.startsWith("classpath"))
            {
                // The prefix test has no colon, so any location whose text begins with
                // "classpath", such as "classpath:/a.esb", is handled here.
                res = new ESBProcessClasspathResource (resourceName, location);
            }
            else 
            {
		        res = new ESBProcessFileResource(resourceName, location);
            }
        }
        // The result is null when both arguments are null.
        return res;
    }
}
