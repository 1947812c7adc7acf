package com.bradetec.esb.process.model;

/**
 * A node that does work, such as a step: a fault in it is handled in its scope.
 */
public interface ExecutableNode extends ActivityNode
{
    public Scope getScope();
}
