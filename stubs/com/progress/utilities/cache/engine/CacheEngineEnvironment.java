/*
 * Stand-in for the cache library of the broker's maker, which cannot be had: the environment that
 * a CacheEngine runs in. It has nothing to set here.
 */
package com.progress.utilities.cache.engine;

public class CacheEngineEnvironment
{
}
