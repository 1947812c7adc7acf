package com.bradetec.xq;

/**
 * A suspended process, to be resumed at one of its steps.
 */
public interface XQProcessContinuation
{
    String getProcessName();

    String getStepName();
}
