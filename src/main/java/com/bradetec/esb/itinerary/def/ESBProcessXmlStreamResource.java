package com.bradetec.esb.itinerary.def;

import com.bradetec.esb.process.def.ProcessResource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.xml.stream.XMLStreamReader;

/**
 * Process resource wrapping a caller-supplied XMLStreamReader. The reader is stateful and moves
 * forward only, so the content can be consumed once; getInputStream always throws.
 */
public class ESBProcessXmlStreamResource implements ProcessResource
{
    private String name_;
    private XMLStreamReader reader_;
        
    public ESBProcessXmlStreamResource (String name, XMLStreamReader contents)
    {
        name_ = name;
        reader_ = contents;
    }
    
    /* 
     * (non-Javadoc)
     * @see com.bradetec.esb.process.def.ProcessResource#getEffectiveDate()
     */
    public Date getEffectiveDate ()
    {
        throw new UnsupportedOperationException();
    }

    /* 
     * (non-Javadoc)
     * @see com.bradetec.esb.process.def.ProcessResource#getInputStream()
     */
    public InputStream getInputStream () throws IOException
    {
        throw new UnsupportedOperationException();
    }

    /* 
     * (non-Javadoc)
     * @see com.bradetec.esb.process.def.ProcessResource#getLocation()
     */
    public String getLocation ()
    {        
        return "XML Stream representation";
    }

    /* 
     * (non-Javadoc)
     * @see com.bradetec.esb.process.def.ProcessResource#getName()
     */
    public String getName ()
    {
        return name_;
    }

    /* 
     * (non-Javadoc)
     * @see com.bradetec.esb.process.def.ProcessResource#getVersion()
     */
    public int getVersion ()
    {
        return 1;
    }
    
    /** 
     * The user can use this call to have direct access to the stream
     * of the XML
     * @return the XML stream reader of this resource
     */
    public XMLStreamReader getXMLStreamReader()
    {
        // Returns the same reader on every call. Reading from it advances it for every holder,
        // including whoever passed it in.
        return this.reader_;
    }
}
