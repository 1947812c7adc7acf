package com.bradetec.esb.process.engine;

/**
 * One run of a process, shared by the tokens of that run.
 */
public interface ProcessInstance
{
    /**
     * Ends the run: none of its tokens goes on.
     */
    public void terminate();

    public boolean isTerminated();
}
