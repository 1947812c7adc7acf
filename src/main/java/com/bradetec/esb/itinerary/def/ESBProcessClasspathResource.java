package com.bradetec.esb.itinerary.def;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Process resource that is read from a classpath URL location
 */
public class ESBProcessClasspathResource extends ESBProcessDSResource
{
    ESBProcessClasspathResource (String resourceName, String location)
    {
        super(resourceName,location);
    }

    /** 
     * Opens a stream to the process location URL
     */
    public InputStream getInputStream () throws IOException
    {
        // The assert is checked only when assertions are enabled. A location such as
        // classpath:/... parses only if a URL handler for that scheme is installed; otherwise new
        // URL throws MalformedURLException.
        assert(esbpLocation_ != null) : "The process location cannot be null";
           return getURLContentsAsStream(new URL(esbpLocation_));
    }
    
    protected String getDefaultProcessLocation(String resourceName)
    {             
        return "classpath:/com.bradetec.esb.process.esb";
    }
    /**
     * Open a stream to the URL content
     * @param url The URL that you wish to open a stream to
     * @return InputStream The input stream to the URL content
     * @throws IOException
     */
    public static InputStream getURLContentsAsStream(URL url) throws IOException 
    {
        // The caller owns the returned stream and must close it.
        URLConnection conn = url.openConnection();
        return conn.getInputStream();
    }   
}
