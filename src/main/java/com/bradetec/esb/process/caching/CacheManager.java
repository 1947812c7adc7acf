/*
 * Manages the named caches behind a process's caching definition. setupCaches creates one cache
 * engine per distinct cache name. computeCacheKeys evaluates each reference's key expression
 * against the first incoming message. getEntry and putEntry read and write entries by cache name
 * and key, using the engines setupCaches stored, so setup must run first for each name. shutdown
 * stops every engine created.
 */
package com.bradetec.esb.process.caching;

import com.progress.utilities.cache.engine.CacheEngine;
import com.progress.utilities.cache.engine.CacheEngineEnvironment;
import com.progress.utilities.cache.engine.CacheEntry;
import com.progress.utilities.cache.engine.CacheException;
import com.progress.utilities.cache.engine.CacheKey;
import com.progress.utilities.cache.engine.Parameters;
import com.progress.utilities.cache.engine.ehcache.EhcacheProvider;
import com.bradetec.esb.expression.Expression;
import com.bradetec.esb.expression.ExpressionContext;
import com.bradetec.esb.expression.el.ELExpressionFactory;
import com.bradetec.esb.expression.el.ELUtils;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQParameters;
import com.bradetec.xq.XQServiceContext;
import com.bradetec.xqimpl.common.XQAbstractAddressImpl;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class CacheManager
{
    /**
     * Keyed by cache name; references that share a name share one engine.
     */
    private final Map<String, CacheEngine> caches = new HashMap<String, CacheEngine>();
    /**
     * One expression factory is shared by all instances.
     */
    private static final ELExpressionFactory s_expressionFactory = ELUtils.createExpressionFactory();

    public void setupCaches(CachingDefinition caching, XQParameters parameters)
            throws CachingException
    {
        for(CacheReferences cache : caching.getCaches().values())
        {
            // A name that already has an engine is skipped, so that engine keeps the policy it was
            // first built with.
            if(caches.containsKey(cache.getCacheName()))
            {
                continue;
            }

            try
            {
                createCache(cache, parameters);
            }
            catch(CacheException e)
            {
                // The first failure stops the loop, and engines created before it stay in the map.
                throw new CachingException(
                    "Cannot set up cache named '" + cache.getCacheName() + "' due to: " +
                    e.getMessage(), e
                );
            }
        }
    }

    private void createCache(CacheReferences cache, XQParameters parameters) throws CacheException
    {

        // Default policy: entries live 60 minutes, at most 10000 entries are kept with LRU
        // eviction, and the cache is non-clustered and non-persistent.
        String policyContent = 
            "<p1:CachePolicy xmlns:p1=\"http://www.bradetec.com/sonicxq\"> " +
                "<p1:Expiration> " +
                    "<p1:TimeToLive>PT60M</p1:TimeToLive> " +
                "</p1:Expiration> " +
                "<p1:Eviction> " +
                    "<p1:MaxEntries>10000</p1:MaxEntries> " +
                    "<p1:Strategy> " +
                        "<p1:BuiltIn>LRU</p1:BuiltIn> " +
                    "</p1:Strategy> " +
                "</p1:Eviction> " +
                "<p1:ClusteredMode>off</p1:ClusteredMode> " +
                "<p1:Durability>non_persistent</p1:Durability> " +
                "<p1:OperationMode>L1</p1:OperationMode> " +
            "</p1:CachePolicy>";

        String cacheName = cache.getCacheName();
        
        // A stored policy for this cache replaces the default one when it can be read
        try
        {
        	URL config = new URL( "sonicfs:///System/SonicESB/" + cacheName + ".esbcache" );
        	InputStream is = config.openStream();
	        try (BufferedReader reader = new BufferedReader( new InputStreamReader( is ) ))
	        {
	            StringBuilder out = new StringBuilder();
	            String line;
	            // Lines are joined with no separator, so a stored policy cannot depend on line
	            // breaks between tokens.
	            while ((line = reader.readLine()) != null) {
	                out.append(line);
	            }
	            policyContent = out.toString();
	        }
    	} 
    	catch(Exception ex)
    	{ }

        Parameters parameterWrapper = new Parameters()
        {
            public String get(String parameter)
                throws Exception
            {
                // Engine parameters resolve through getParameter with flag 1.
                return parameters.getParameter(parameter, 1);
            }
        };

        CacheEngine cacheEngine = new CacheEngine(new CacheEngineEnvironment());
        // The engine is registered only after init succeeds, so a name that fails can be retried
        // by a later setupCaches.
        cacheEngine.init(
            cacheName, policyContent, EhcacheProvider.class.getName(), parameterWrapper
        );
        caches.put(cacheName, cacheEngine);
    }

    public void shutdown()
    {
        for(CacheEngine cache : caches.values())
        {
            cache.shutdown();
        }
    }

    public Map<String,Serializable> computeCacheKeys(
            CachingDefinition caching, XQServiceContext serviceContext)
    {
        Map<String,Serializable> result = new HashMap<String,Serializable>();
        // Keys come from the first incoming message only.
        XQMessage message = serviceContext.getFirstIncoming().getMessage();
        ExpressionContext context = s_expressionFactory.createContext();
        ELUtils.prepareDefaultExpressionContext( context, message, serviceContext );
        ELUtils.setNamespaceMap( context, caching.getNamespaceMap() );

        for(CacheReferences cache : caching.getCaches().values())
        {
            Expression expression = s_expressionFactory.createExpression(
                context, cache.getKeyExpression(), String.class
            );
            String keyValue = (String)expression.getValue(context );
            String keyContext = computeKeyContext(cache.getKeyContext(), serviceContext);
            CacheKey key = new CacheKey(keyValue, keyContext);
            // Invalid keys are left out, so the result holds no entry for that key id. Results are
            // keyed by key id, not by cache name.
            if(key.isValid())
            {
                result.put(cache.getKeyId(), key);
            }
        }
        return result;
    }

    /**
     * Scopes a key: "step" uses the top process name and the step name, "address" uses the
     * service's own address, "top-level-process" uses the top process name alone, and "none" gives
     * null. Any other value throws.
     */
    private String computeKeyContext(String keyContext, XQServiceContext serviceContext)
    {
        if("step".equals(keyContext))
        {
            return new XQAbstractAddressImpl(
                serviceContext.getProcessContext().getTopProcessName(),
                2,
                serviceContext.getProcessContext().getStepName()
            ).toString();
        }
        else if("address".equals(keyContext))
        {
            return serviceContext.getAddressFactory().getSelfAddress().toString();
        }
        else if("top-level-process".equals(keyContext))
        {
            return new XQAbstractAddressImpl(
                serviceContext.getProcessContext().getTopProcessName(),
                2
            ).toString();
        }
        else if("none".equals(keyContext))
        {
            return null;
        }
        
        throw new IllegalArgumentException(
            "The value of the cache key context enumeration cannot be " + keyContext
        );
    }

    public Object getEntry(String cacheName, Serializable cacheKey) throws CachingException
    {
        // The key must come from computeCacheKeys, and the cache name must have been set up.
        assert(cacheKey instanceof CacheKey);
        CacheKey key = (CacheKey)cacheKey;
        CacheEngine cacheEngine = caches.get(cacheName);
        try
        {
            CacheEntry cacheEntry = cacheEngine.get(key, null);
            // A miss returns null, so a cached null value cannot be told apart from a missing
            // entry.
            return cacheEntry != null ? cacheEntry.getValue() : null;
        }
        catch (CacheException e)
        {
            throw new CachingException(e);
        }
    }

    public Object putEntry(String cacheName, Serializable cacheKey, Object value)
            throws CachingException
    {
        assert(cacheKey instanceof CacheKey);
        CacheKey key = (CacheKey)cacheKey;
        CacheEngine cacheEngine = caches.get(cacheName);
        try
        {
            // Stored with the engine's default time to live. The value returned is the one held by
            // the stored entry.
            CacheEntry cacheEntry = cacheEngine.put(
                key, value, "test/content", cacheEngine.getDefaultTTL(), true
            );
            return cacheEntry.getValue();
        }
        catch (CacheException e)
        {
            throw new CachingException(e);
        }
    }
}
