package com.bradetec.esb.process.model.impl;

import com.bradetec.esb.process.model.Action;
import com.bradetec.esb.process.model.ActivityEdge;
import com.bradetec.esb.process.model.ActivityGroup;
import com.bradetec.esb.process.model.ActivityNode;
import com.bradetec.esb.process.model.MainProcess;
import com.bradetec.esb.process.model.Scope;
import com.bradetec.esb.process.model.Token;

/**
 * What every node has: an id, a display name (the id), its group and process, its edges, its
 * onEntry and onExit actions and its scope. Executed, it passes the token on as it is.
 */
public class DefaultActivityNode implements ActivityNode
{
    protected String m_id;
    protected String m_displayName;
    protected ActivityGroup m_parent;
    protected MainProcess m_process;
    protected ActivityEdge[] m_incomingEdges = new ActivityEdge[0];
    protected ActivityEdge[] m_outgoingEdges = new ActivityEdge[0];
    protected Action m_onEntry;
    protected Action m_onExit;
    protected Scope m_scope;

    /**
     * Adds the node to its group.
     */
    public DefaultActivityNode(String id, ActivityGroup parent)
    {
        m_id = id;
        m_displayName = id;
        m_parent = parent;
        m_process = parent instanceof MainProcess ? (MainProcess)parent : null;
        if (parent != null)
        {
            parent.addActivityNode(this);
        }
    }

    public String getId()
    {
        return m_id;
    }

    public String getDisplayName()
    {
        return m_displayName;
    }

    public boolean activate(Token token)
    {
        return true;
    }

    public Token execute(Token token)
    {
        return token;
    }

    public boolean deactivate(Token token)
    {
        return true;
    }

    /**
     * Runs the node's action, then the process's, each when set. The target is this node; for an
     * initial node, the node that its first edge leads to, with that edge.
     */
    protected void executeActionList(Action nodeAction, Action processAction, Token token)
    {
        boolean exit = (nodeAction != null && nodeAction == m_onExit)
            || (processAction != null && processAction == m_process.getGlobalOnExitAction());
        Action.Type type = exit ? Action.Type.ON_EXIT : Action.Type.ON_ENTRY;
        ActivityEdge edge = this instanceof DefaultInitialNode && m_outgoingEdges.length > 0 ? m_outgoingEdges[0] : null;
        for (Action action : new Action[] { nodeAction, processAction })
        {
            if (action != null)
            {
                action.execute(token, type, edge == null ? this : edge.getDestination(), edge);
            }
        }
    }

    public ActivityEdge[] getOutgoingEdges()
    {
        return m_outgoingEdges;
    }

    public void addOutgoingEdge(ActivityEdge edge)
    {
        m_outgoingEdges = append(m_outgoingEdges, edge);
    }

    public void addIncomingEdge(ActivityEdge edge)
    {
        m_incomingEdges = append(m_incomingEdges, edge);
    }

    private static ActivityEdge[] append(ActivityEdge[] edges, ActivityEdge edge)
    {
        ActivityEdge[] result = java.util.Arrays.copyOf(edges, edges.length + 1);
        result[edges.length] = edge;
        return result;
    }

    public MainProcess getParentProcess()
    {
        return m_process;
    }

    public ActivityGroup getParentGroup()
    {
        return m_parent;
    }

    public Scope getScope()
    {
        return m_scope;
    }

    public String toString()
    {
        return m_displayName;
    }
}
