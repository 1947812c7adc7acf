package com.bradetec.esb.process.def;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * The resource that represents a process definition.
 */
public interface ProcessResource
{
    /**
     * The name of the process definition.
     */
    public String getName();
    
    /**
     * The version number of the definition.
     */
    public int getVersion();
    
    /**
     * The date from which this definition takes effect.
     */
    public Date getEffectiveDate();
    
    /**
     * A text representation of the location of this process.
     * Typically, this is the absolute path of the resource (as a URI).
     * 
     * @return A text representation of the location of the process.
     */
    public String getLocation();
    
    /**
     * Returns a new input stream for the process resource
     * 
     * @return A new input stream for the process resource.
     * @throws IOException
     */
    public InputStream getInputStream() throws IOException;
}
