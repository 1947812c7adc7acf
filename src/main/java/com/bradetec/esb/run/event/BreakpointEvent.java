/*
 * Event that also carries the remote context of the stopped run.
 */
package com.bradetec.esb.run.event;

import com.bradetec.esb.run.RemoteRunContext;

public interface BreakpointEvent extends Event
{
    public RemoteRunContext getRemoteRunContext();
}
