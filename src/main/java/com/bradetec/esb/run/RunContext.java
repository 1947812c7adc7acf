package com.bradetec.esb.run;

import com.bradetec.esb.run.event.CustomEvent;

import java.io.Serializable;
import java.util.Stack;

/**
 * Per-run state carried along with execution. It is Serializable, so implementations must keep
 * their fields serializable or transient.
 */
public interface RunContext extends Serializable
{
    public String getRunID();

    public RemoteRunContext getRemoteRunContext();

    public void setRemoteRunContextReadOnly(boolean isReadOnly);

    /**
     * notify run that process at the given location context
     * @param locationContext
     */
    public void process(LocationContext locationContext) throws RunException;

    /**
     * enter a nested process 
     */
    public void push(Location location);

    /**
     * leave a nested process
     */
    public Location pop();

    /**
     * replace the current activity pushed
     */
    public void replaceCurrentFrame(Location location);

    /**
     * get the current frame
     */
    public Location peekCurrentFrame();

    /**
     * Return stack of locations visited before arriving at this location
     */
    public Stack getStack();

    /**
     * send custom event
     * @param event
     */
    public void sendEvent(CustomEvent event) throws RunException;

    /**
     * Tracking ID accessors, matching those on RemoteRunContext.
     */
    public String getTrackingID();

    public void setTrackingID(String id);

    /**
     * Ends the run context. Failures surface as RunException.
     */
    public void close() throws RunException;
}
