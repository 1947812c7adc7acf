/*
 * Wraps a process definition that is already parsed into a DOM Element. It cannot be read as a
 * stream, since getInputStream always throws, so callers must use getRootElement for this type.
 * The version is always 1 and the location is only a label.
 */
package com.bradetec.esb.itinerary.def;

import com.bradetec.esb.process.def.ProcessResource;

import java.io.InputStream;
import java.util.Date;

import org.w3c.dom.Element;

public class ESBProcessXmlResource implements ProcessResource 
{
    private String name_;
    private Element rootElem_; 
    
    public ESBProcessXmlResource(String resourceName, Element domTree)
    {
         name_ = resourceName;
         rootElem_ = domTree;
    }
    
    /**
     * @see com.bradetec.esb.process.def.ProcessResource#getName()
     */
    public String getName()
    {
        return name_;
    }

    /**
     * @see com.bradetec.esb.process.def.ProcessResource#getVersion()
     */
    public int getVersion()
    {
        return 1;
    }

    /**
     * @see com.bradetec.esb.process.def.ProcessResource#getEffectiveDate()
     */
    public Date getEffectiveDate()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * @see com.bradetec.esb.process.def.ProcessResource#getLocation()
     */
    public String getLocation()
    {
        return "XML Representation";
    }

    /**
     * @see com.bradetec.esb.process.def.ProcessResource#getInputStream()
     */
    public InputStream getInputStream()
    {
        throw new UnsupportedOperationException();
    }
    
    public Element getRootElement ()
    {
        // Returns the same Element that was passed to the constructor, so any change made through
        // it also changes this resource.
        return rootElem_;
    }
}
