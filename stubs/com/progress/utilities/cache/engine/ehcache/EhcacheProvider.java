/*
 * Stand-in for the cache library of the broker's maker, which cannot be had: keeps the entries
 * of one cache in Ehcache 2.6, which does the expiry, the size limit and the eviction.
 */
package com.progress.utilities.cache.engine.ehcache;

import java.util.concurrent.atomic.AtomicInteger;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.store.MemoryStoreEvictionPolicy;

public class EhcacheProvider
{
    private static final AtomicInteger s_count = new AtomicInteger();

    private CacheManager m_manager;
    private Cache m_cache;

    /**
     * @param strategy LRU, LFU or FIFO
     */
    public void createCache(String name, int maxEntries, String strategy)
    {
        m_manager = new CacheManager(new Configuration().name("esb-cache-" + s_count.incrementAndGet()));
        m_cache = new Cache(new CacheConfiguration(name, maxEntries).memoryStoreEvictionPolicy(MemoryStoreEvictionPolicy.fromString(strategy)));
        m_manager.addCache(m_cache);
    }

    public Object get(Object key)
    {
        Element element = m_cache.get(key);
        return element == null ? null : element.getObjectValue();
    }

    public void put(Object key, Object value, int timeToLiveSeconds)
    {
        Element element = new Element(key, value);
        element.setTimeToLive(timeToLiveSeconds);
        m_cache.put(element);
    }

    public void shutdown()
    {
        m_manager.shutdown();
    }
}
