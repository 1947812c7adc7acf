/*
 * Holds one process definition as a node that is its own process, with its own scope named after
 * the process. Nodes are kept by id and edges by a key built from the ids of their two ends, so a
 * later entry with the same key replaces the earlier one. The initial node, end node and
 * out-of-band token handler are set separately after construction and stay null until then.
 */
package com.bradetec.esb.process.model.impl;

import com.bradetec.esb.process.model.Action;
import com.bradetec.esb.process.model.ActivityEdge;
import com.bradetec.esb.process.model.ActivityGroup;
import com.bradetec.esb.process.model.ActivityNode;
import com.bradetec.esb.process.model.MainProcess;

import java.util.HashMap;
import java.util.Map;

/**
 * A process: its nodes by id, its initial and end nodes, the node that takes the tokens no edge
 * accepts, and its actions.
 */
public class DefaultMainProcess extends DefaultActivityNode implements MainProcess
{
    protected Map<String,ActivityGroup> m_activityGroups = new HashMap<String,ActivityGroup>();
    protected Map<String,ActivityNode> m_activityNodes = new HashMap<String,ActivityNode>();
    protected Map<String,ActivityEdge> m_edges = new HashMap<String,ActivityEdge>();
    protected String m_processName;
    protected int m_processVersion;
    protected String m_definitionLocation;
    protected ActivityNode m_initialNode;
    protected ActivityNode m_endNode;
    protected ActivityNode m_outOfBandTokenHandler;
    protected Action m_globalOnEntry;
    protected Action m_globalOnExit;

    public DefaultMainProcess(String processName, int version, String definitionLocation)
    {
        // The parent is null, and the process name is also the node id.
        super(processName, null);
        // m_process and m_scope come from the parent node class; setting them here makes the
        // process its own process and gives it a scope whose id is the process name.
        m_process = this;
        m_processName = processName;
        m_processVersion = version;
        m_definitionLocation = definitionLocation;
        m_scope = new DefaultScope(processName);
    }

    public void addActivityNode(ActivityNode activityNode)
    {
        // A node whose id is already present replaces the earlier one; a null node throws a
        // NullPointerException from getId.
        m_activityNodes.put(activityNode.getId(), activityNode);
    }

    /**
     * Records an edge between two nodes of the process.
     */
    public void addActivityEdge(ActivityEdge edge)
    {
        // An edge from node "a" to node "b" is stored under "a->b", so a second edge between the
        // same two nodes in the same direction replaces the first.
        m_edges.put(edge.getSource().getId() + "->" + edge.getDestination().getId(), edge);
    }

    public String getProcessName()
    {
        return m_processName;
    }

    public ActivityNode getInitialNode()
    {
        return m_initialNode;
    }

    public void setInitialNode(ActivityNode initialNode)
    {
        m_initialNode = initialNode;
    }

    public ActivityNode getEndNode()
    {
        return m_endNode;
    }

    public void setEndNode(ActivityNode endNode)
    {
        m_endNode = endNode;
    }

    /**
     * @return the node that takes the tokens that no outgoing edge of their node accepts
     */
    public ActivityNode getOutOfBandTokenHandler()
    {
        return m_outOfBandTokenHandler;
    }

    public void setOutOfBandTokenHandler(ActivityNode handler)
    {
        m_outOfBandTokenHandler = handler;
    }

    public Action getGlobalOnEntryAction()
    {
        return m_globalOnEntry;
    }

    public Action getGlobalOnExitAction()
    {
        return m_globalOnExit;
    }

    /**
     * Returns the process's own on-entry action, kept in the inherited field and separate from the
     * global entry action.
     */
    public Action getOnEntryAction()
    {
        return m_onEntry;
    }
}
