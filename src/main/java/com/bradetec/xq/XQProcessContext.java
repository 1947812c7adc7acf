package com.bradetec.xq;

/**
 * The process a service runs in as a step.
 */
public interface XQProcessContext
{
    String getName();

    /**
     * @return the process that runs the process of the step, or that process itself
     */
    String getTopProcessName();

    /**
     * @return the name of the step
     */
    String getStepName();
}
