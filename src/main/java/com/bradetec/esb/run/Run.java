package com.bradetec.esb.run;

import com.bradetec.esb.run.event.EventQueue;
import com.bradetec.esb.run.request.EventRequestManager;

/**
 * A Run allow the execution of a process instance to be observed.
 */
public interface Run
{
    /** 
     * Service property key for marshalled runtime configuration.
     */
    public static final String SERVICE_RUNTIME_PARAMS = "RUNTIME_PARAMS"; 

    /** 
     * Service property key for run service name.
     */
    public static final String RUN_SERVICE_NAME = "RUN_SERVICE_NAME";

    /** 
     * Tells the run ID.
     *  
     * @return The run ID.
     */
    public String getRunID();

    /**
     * Tells whether the run is suspended.
     *  
     * @return True if the run is suspended, otherwise false.
     */
    public boolean isSuspended();

    /**
     * Gets the event request manager.
     *  
     * @return The event request manager.
     */
    public EventRequestManager getEventRequestManager();

    /**
     * Gets the event queue.
     *  
     * @return The event queue.
     */
    public EventQueue getEventQueue();

    /**
     * Starts the run.
     *  
     * @throws RunException
     */
    public void start() throws RunException;

    /**
     * Suspends the run.
     *  
     * @throws RunException
     */
    public void suspend() throws RunException;

    /**
     * Resumes the run.
     *  
     * @throws RunException
     */
    public void resume() throws RunException;

    /**
     * Closes the run.
     */
    public void close();
}
