/*
 * Holds process content supplied as a String, which is converted to bytes once in the constructor.
 * Every getInputStream call returns a new stream over those bytes. The version is fixed at 1, the
 * location is a label rather than a readable path, and asking for the effective date throws.
 */
package com.bradetec.esb.itinerary.def;

import com.bradetec.esb.process.def.ProcessResource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Date;

public class ESBProcessStringResource implements ProcessResource 
{
    private String name_;
    private byte[] contents_;
    
    public ESBProcessStringResource(String resourceName, String contents)
    {
         name_ = resourceName;
         // getBytes uses the platform default charset, so the stream's encoding depends on the
         // running JVM. A null contents fails here with NullPointerException.
         contents_ = contents.getBytes();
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
        return "String Representation";
    }

    /**
     * @see com.bradetec.esb.process.def.ProcessResource#getInputStream()
     */
    public InputStream getInputStream()
    {
        // Because each call makes a new stream, callers can read the content more than once.
        return new ByteArrayInputStream(contents_);
    }
}
