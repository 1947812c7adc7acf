/*
 * Immutable description of one use of a cache. It holds the cache name, the key expression, the
 * key-context scope and the key id under which computeCacheKeys reports the key. Several
 * references may share one cache name.
 */
package com.bradetec.esb.process.caching;

public class CacheReferences
{
    private final String _cacheName;
    private final String _keyExpression;
    private final String _keyContext;
    private final String _keyId;

    public CacheReferences(String cacheName, String keyExpression, String keyContext, String keyId )
    {
        _cacheName     = cacheName;
        _keyExpression = keyExpression;
        _keyContext    = keyContext;
        _keyId         = keyId;
    }

    public String getCacheName()
    {
        return _cacheName;
    }

    public String getKeyExpression()
    {
        return _keyExpression;
    }

    public String getKeyContext()
    {
        return _keyContext;
    }

    public String getKeyId()
    {
        return _keyId;
    }
}
