package com.bradetec.esb.process.model;

/**
 * An action run when a token enters or leaves a node.
 */
public interface Action
{
    public enum Type { ON_ENTRY, ON_EXIT }

    public void execute(Token token, Action.Type actionType, ActivityNode targetNode, ActivityEdge targetEdge);
}
