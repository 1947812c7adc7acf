package com.bradetec.esb.visitor;

/**
 * Visits the messages that pass through the bus.
 */
public interface ESBVisitor
{
}
