/*
 * Stand-in for the cache library of the broker's maker, which cannot be had: a cache that cannot
 * be set up or used.
 */
package com.progress.utilities.cache.engine;

public class CacheException extends Exception
{
    private static final long serialVersionUID = 1L;

    public CacheException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
