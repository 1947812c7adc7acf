package com.bradetec.esb.run.event;

/**
 * An event fired when a suspend request is reached.
 */
public interface SuspendEvent extends BreakpointEvent
{
}
