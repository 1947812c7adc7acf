package com.bradetec.esb.itinerary.def;

import com.bradetec.esb.process.def.ProcessResource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

/**
 * Process resource that points to a file of a particular sonic fs installation
 */
public class ESBProcessDSResource implements ProcessResource
{
    private String name_;
    protected String esbpLocation_;

    /**
     * getDefaultProcessLocation can be overridden and runs here, during construction, before any
     * subclass fields are set. Overrides must not rely on subclass state.
     */
    ESBProcessDSResource (String resourceName)
    {
        name_ = resourceName;
        esbpLocation_ = getEsbpLocation();
    }
    
    private String getEsbpLocation()
    {
        return getDefaultProcessLocation(name_);
    }
    ESBProcessDSResource (String resourceName, String location)
    {
        name_ = resourceName;
        esbpLocation_ = location;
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
        // Every resource of this kind reports version 1.
        return 1;
    }

    /**
     * @see com.bradetec.esb.process.def.ProcessResource#getEffectiveDate()
     */
    public Date getEffectiveDate()
    {
        throw new UnsupportedOperationException("Not yet supported");
    }

    /**
     * Opens a stream to the process location URL
     */
    public InputStream getInputStream () throws IOException
    {
       // The location must parse as a URL with a known scheme, or new URL throws
       // MalformedURLException. The caller closes the returned stream.
       URL url = new URL(esbpLocation_); 
       URLConnection conn = url.openConnection();
       return conn.getInputStream();
    }
    
    public String getLocation ()
    {
        return esbpLocation_;
    }
    
    /* 
     * Returns the default process store root location.
     */
    protected String getDefaultProcessLocation(String resourceName)
    {             
        return "/resources";
    }


}
