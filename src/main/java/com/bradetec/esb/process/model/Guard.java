package com.bradetec.esb.process.model;

/**
 * Decides whether a token may take an edge.
 */
public interface Guard
{
    public boolean evaluate(Token token);
}
