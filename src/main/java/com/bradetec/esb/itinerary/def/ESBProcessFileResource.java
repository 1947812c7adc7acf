package com.bradetec.esb.itinerary.def;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Process resource that points to a particular file on disk
 */
public class ESBProcessFileResource extends ESBProcessDSResource
{
    ESBProcessFileResource (String resourceName)
    {
        super(resourceName);
    }
    
    ESBProcessFileResource (String resourceName, String location)
    {
        super(resourceName,location);
    }

    /** 
     * Opens a stream to the process file
     */
    public InputStream getInputStream ()
    {
        // The location is read as a plain file path. A missing file surfaces as an unchecked
        // RuntimeException wrapping FileNotFoundException, because this override declares no
        // checked exception.
        try
        {
            return new FileInputStream(esbpLocation_);
        }
        catch (FileNotFoundException e)
        {
            throw new RuntimeException(e);
        }
    }
    
    protected String getDefaultProcessLocation(String resourceName)
    {             
        return "c:/temp";
    }
}
