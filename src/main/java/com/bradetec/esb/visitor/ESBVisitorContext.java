package com.bradetec.esb.visitor;

/**
 * The runtime context that a visitor carries along an invocation.
 */
public interface ESBVisitorContext extends Cloneable
{
    public Object clone();
}
