package com.bradetec.esb.expression.el;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.el.ELException;

/**
 * The content of a URL for the xq:readURL functions: the plain ones read a URL once and keep
 * its bytes, the dynamic ones read it on every call. Text is read as UTF-8.
 */
public class URLFile
{
    private static final Map<String, byte[]> s_cache = new ConcurrentHashMap<String, byte[]>();

    public static String readURLStatic(String url)
    {
        return new String(readURLAsByteArrayStatic(url), StandardCharsets.UTF_8);
    }

    public static byte[] readURLAsByteArrayStatic(String url)
    {
        byte[] content = s_cache.get(url);
        if (content == null)
        {
            content = readURLAsByteArrayDynamicStatic(url);
            s_cache.put(url, content);
        }
        return content;
    }

    public static String readURLDynamicStatic(String url)
    {
        return new String(readURLAsByteArrayDynamicStatic(url), StandardCharsets.UTF_8);
    }

    /**
     * @throws ELException when the URL cannot be read
     */
    public static byte[] readURLAsByteArrayDynamicStatic(String url)
    {
        try (InputStream in = new URL(url).openStream())
        {
            return in.readAllBytes();
        }
        catch (Exception excp)
        {
            throw new ELException("Failed to read URL: " + url, excp);
        }
    }
}
