package com.bradetec.esb.process.model.impl;

import com.bradetec.esb.process.model.ActivityGroup;

/**
 * The node where the tokens of a process start.
 */
public class DefaultInitialNode extends DefaultActivityNode
{
    public DefaultInitialNode(String id, ActivityGroup parent)
    {
        super(id, parent);
    }
}
