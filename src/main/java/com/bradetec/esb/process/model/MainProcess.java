package com.bradetec.esb.process.model;

/**
 * A process: a group of nodes from an initial node, that is itself a node, so that it can
 * handle the faults of another process or run as its step.
 */
public interface MainProcess extends ActivityNode, ActivityGroup
{
    public String getProcessName();

    /**
     * @return the action run when a token enters any node of the process, or null
     */
    public Action getGlobalOnEntryAction();

    /**
     * @return the action run when a token leaves any node of the process, or null
     */
    public Action getGlobalOnExitAction();

    /**
     * @return the action run when a token enters the process, or null
     */
    public Action getOnEntryAction();
}
