/*
 * Stand-in for the cache library of the broker's maker, which cannot be had: one named cache,
 * set up from a cache policy and kept by its provider (EhcacheProvider hands on to Ehcache).
 * The policy's TimeToLive (an ISO-8601 duration), MaxEntries and BuiltIn strategy (LRU, LFU or
 * FIFO) are read; ${name} in it is replaced by the parameter of that name.
 */
package com.progress.utilities.cache.engine;

import com.progress.utilities.cache.engine.ehcache.EhcacheProvider;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class CacheEngine
{
    private static final Pattern PARAMETER = Pattern.compile("\\$\\{([^}]+)\\}");

    private EhcacheProvider m_provider;
    private long m_defaultTTL;

    public CacheEngine(CacheEngineEnvironment environment)
    {
    }

    /**
     * @param providerClassName the class of the provider that keeps the entries
     */
    public void init(String cacheName, String policyXml, String providerClassName, Parameters parameters) throws CacheException
    {
        try
        {
            Matcher m = PARAMETER.matcher(policyXml);
            StringBuffer policy = new StringBuffer();
            while (m.find())
            {
                m.appendReplacement(policy, Matcher.quoteReplacement(String.valueOf(parameters.get(m.group(1)))));
            }
            m.appendTail(policy);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(policy.toString().getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            m_defaultTTL = Duration.parse(text(root, "TimeToLive", "PT60M")).getSeconds();
            m_provider = (EhcacheProvider)Class.forName(providerClassName).getDeclaredConstructor().newInstance();
            m_provider.createCache(cacheName, Integer.parseInt(text(root, "MaxEntries", "10000")), text(root, "BuiltIn", "LRU"));
        }
        catch (Exception e)
        {
            throw new CacheException("Cannot set up cache " + cacheName + ": " + e, e);
        }
    }

    private static String text(Element root, String localName, String defaultValue)
    {
        org.w3c.dom.NodeList nodes = root.getElementsByTagNameNS("*", localName);
        return nodes.getLength() == 0 ? defaultValue : nodes.item(0).getTextContent().trim();
    }

    /**
     * @return the seconds an entry lives, from the policy
     */
    public long getDefaultTTL()
    {
        return m_defaultTTL;
    }

    /**
     * @param contentType the content type the entry must have, or null for any
     * @return the entry, or null when there is none or it expired
     */
    public CacheEntry get(CacheKey key, String contentType) throws CacheException
    {
        CacheEntry entry = (CacheEntry)m_provider.get(key);
        return entry == null || (contentType != null && !contentType.equals(entry.getContentType())) ? null : entry;
    }

    /**
     * @param ttl the seconds the entry lives
     * @param replace whether an entry under the key is replaced; when false, it is kept
     * @return the entry under the key
     */
    public CacheEntry put(CacheKey key, Object value, String contentType, long ttl, boolean replace) throws CacheException
    {
        CacheEntry existing = replace ? null : get(key, null);
        if (existing != null)
        {
            return existing;
        }
        CacheEntry entry = new CacheEntry(value, contentType);
        m_provider.put(key, entry, (int)ttl);
        return entry;
    }

    public void shutdown()
    {
        m_provider.shutdown();
    }
}
