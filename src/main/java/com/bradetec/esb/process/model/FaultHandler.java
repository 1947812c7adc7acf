package com.bradetec.esb.process.model;

/**
 * Chooses the node that handles the fault a token carries.
 */
public interface FaultHandler
{
    /**
     * @return the handler node, or null when the fault is not caught
     */
    public ActivityNode getHandlerNode(Token token);
}
