package com.bradetec.xqimpl.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Reads URLs, including the sonicfs: file system.
 */
public class URLUtil
{
    /**
     * @return whether the URL can be opened
     */
    public static boolean exists(String url)
    {
        try (InputStream in = getInputStream(new URL(url)))
        {
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    public static InputStream getInputStream(URL url) throws IOException
    {
        return url.openStream();
    }
}
