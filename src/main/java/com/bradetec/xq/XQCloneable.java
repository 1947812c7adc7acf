package com.bradetec.xq;

/**
 * An object of the API that can be copied.
 */
public interface XQCloneable extends Cloneable
{
    Object clone();
}
