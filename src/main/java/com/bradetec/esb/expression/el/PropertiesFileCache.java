package com.bradetec.esb.expression.el;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.el.ELException;

/**
 * Resolving the properties file at run time is expensive.
 * Caching allows for these operations to be efficient.
 * <br>
 * Note that the object is publically available for use via static
 * accessor methods.
 * 
 */
public class PropertiesFileCache
{
    /**
     * One shared instance backs the static accessors, so every expression sees the same cache
     * until reset() is called.
     */
    private static final PropertiesFileCache PROPERTIES_CACHE = new PropertiesFileCache();
    
    /**
     * The map is synchronized call by call. The lookup and the insert in getProperties are
     * separate calls, so two threads that miss on the same URL may each load it, and the later put
     * replaces the earlier entry.
     */
    private final Map<String, Properties> cache = Collections.synchronizedMap(new HashMap<String, Properties>());
    
    /**
     * Test hook property.
     */
    private TestHook testHook;

    /**
     * Hook that can supply properties instead of loading them from the URL.
     */
    public interface TestHook
    {
        public Properties loadPropertiesHook(String url);
    }
    
    /**
     * @param url
     * @return
     * @see com.bradetec.esb.expression.el.PropertiesFileCache#getProperties(java.lang.String)
     */
    public static Map getPropertiesStatic(String url)
    {
        return PROPERTIES_CACHE.getProperties(url);
    }
    
    /**
     * @param url
     * @return
     * @see com.bradetec.esb.expression.el.PropertiesFileCache#getPropertiesDynamic(java.lang.String)
     */
    public static Map getPropertiesDynamicStatic(String url)
    {
        return PROPERTIES_CACHE.getPropertiesDynamic(url);
    }

    /**
     * Returns the cached properties or freshly loaded object
     * if the cached one is not found.
     * 
     * @param url
     * @return a Map-like source of Properties as configured
     *         by the properties file resource.
     */
    public Properties getProperties(String url)
    {
        Properties properties = cache.get(url);
        if (properties == null)
        {
            properties = loadProperties(url);
            cache.put(url, properties);
        }
        return properties;
    }
    
    /**
     * Returns a fresh set of properties file resource.
     * First attempts to get a hook (useful for testing),
     * then loads the properties from the URL.
     * 
     * @param url
     * @return a Map-like source of Properties as configured
     *         by the properties file resource.  
     */
    public Properties getPropertiesDynamic(String url)
    {
        return loadProperties(url);
    }
    
    /**
     * Helper to parse the property file.
     * @param urlString
     * @return
     */
    private Properties loadProperties(String urlString)
    {
        // A non-null result from the hook wins, and the URL is not opened. A null result falls
        // through to the real load.
        Properties properties = tryTestHook(urlString);
        if (properties != null)
        {
            return properties;
        }
        
        try
        {
            URL url = new URL(urlString);
            properties = new Properties();
            try (InputStream in = url.openStream())
            {
                properties.load(in);
            }
            return properties;
        }
        catch (Exception excp)
        {
            throw new ELException("Failed to load properties from: " + urlString, excp);
        }
    }

    /**
     * Set a test object.
     * @param hook
     */
    public void setTestHook(TestHook hook)
    {
        testHook = hook;
    }
    
    /**
     * Returns the custom load properties result, if possible/needed.
     * @return non-null properties result if the hook supports it,
     *         or null
     */
    public Properties tryTestHook(String urlString)
    {
        if (testHook != null)
        {
            return testHook.loadPropertiesHook(urlString);
        }
        return null;
    }
    
    /**
     * Clears the test hook and all properties objects in the cache.
     */
    public void reset()
    {
        testHook = null;
        cache.clear(); 
    }
}
