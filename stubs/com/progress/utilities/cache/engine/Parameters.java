/*
 * Stand-in for the cache library of the broker's maker, which cannot be had: the parameters that
 * a cache policy refers to as ${name}.
 */
package com.progress.utilities.cache.engine;

public interface Parameters
{
    String get(String parameter) throws Exception;
}
