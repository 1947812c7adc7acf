package com.bradetec.esb.process.model;

/**
 * A group of nodes, such as a process.
 */
public interface ActivityGroup
{
    public void addActivityNode(ActivityNode node);
}
