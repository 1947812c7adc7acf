package com.bradetec.esb.process.model;

/**
 * A node of a process graph. The engine activates it with a token, executes it, deactivates it
 * and moves what execute returns along the first outgoing edge whose guard accepts it.
 */
public interface ActivityNode
{
    public String getId();

    public String getDisplayName();

    /**
     * Runs the node's onEntry actions.
     * @return whether the token may be executed
     */
    public boolean activate(Token token);

    /**
     * @return the token that goes on, possibly a composite of several, or null when none does
     */
    public Token execute(Token token);

    /**
     * Runs the node's onExit actions.
     */
    public boolean deactivate(Token token);

    /**
     * @return the outgoing edges in the order they were added, which is the order they are tried
     */
    public ActivityEdge[] getOutgoingEdges();

    public void addOutgoingEdge(ActivityEdge edge);

    public void addIncomingEdge(ActivityEdge edge);

    public MainProcess getParentProcess();

    public ActivityGroup getParentGroup();
}
