/*
 * Joins two nodes with an optional guard. Building an edge registers it in the source's outgoing
 * edges and the destination's incoming edges, so constructing it is enough to wire the graph.
 */
package com.bradetec.esb.process.model.impl;

import com.bradetec.esb.process.model.ActivityEdge;
import com.bradetec.esb.process.model.ActivityNode;
import com.bradetec.esb.process.model.Guard;

/**
 * An edge, added to the outgoing edges of its source and the incoming edges of its destination.
 */
public class DefaultActivityEdge implements ActivityEdge
{
    private final ActivityNode m_source;
    private final ActivityNode m_destination;
    private Guard m_guard;

    public DefaultActivityEdge(ActivityNode source, ActivityNode destination)
    {
        m_source = source;
        m_destination = destination;
        // The fields are set first, so the nodes are handed a complete edge; a second edge built
        // between the same nodes is added again and tried after the first.
        source.addOutgoingEdge(this);
        destination.addIncomingEdge(this);
    }

    public ActivityNode getSource()
    {
        return m_source;
    }

    public ActivityNode getDestination()
    {
        return m_destination;
    }

    public Guard getGuard()
    {
        return m_guard;
    }

    public void setGuard(Guard guard)
    {
        m_guard = guard;
    }
}
