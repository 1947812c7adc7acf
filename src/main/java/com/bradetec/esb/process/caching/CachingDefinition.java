/*
 * Collects cache references keyed by key id, together with the namespace map used when their key
 * expressions are evaluated. Adding a reference whose key id already exists replaces the earlier
 * one. getCaches and getNamespaceMap return the live maps, so callers' changes alter this
 * definition.
 */
package com.bradetec.esb.process.caching;

import com.bradetec.xqimpl.util.xml.Namespace;

import java.util.HashMap;
import java.util.Map;

public class CachingDefinition
{
    private final Map<String, CacheReferences> caches = new HashMap<String, CacheReferences>();
    private final Map<String, Namespace> namespaceMap = new HashMap<String, Namespace>();

    public Map<String, CacheReferences> getCaches()
    {
        return caches;
    }

    public Map<String, Namespace> getNamespaceMap()
    {
        return namespaceMap;
    }

    public void addCacheReferences(CacheReferences cacheReferences)
    {
        caches.put(cacheReferences.getKeyId(), cacheReferences);
    }

    public boolean isEmpty()
    {
        return caches.isEmpty();
    }

    public String getCacheNameForKey(String keyId) {
        CacheReferences cache = caches.get(keyId);
        if (null != cache) {
            return cache.getCacheName();
        }

        // An unknown key id is an error here rather than a null result.
        throw new IllegalArgumentException( "Cache key id " + keyId + " not found." );
    }
}
