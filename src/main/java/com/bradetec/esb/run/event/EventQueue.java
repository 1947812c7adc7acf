package com.bradetec.esb.run.event;

/**
 * A queue for Events.
 */
public interface EventQueue
{
    /**
     * Removes an Event from the queue, waiting
     * until an Event becomes available, if necessary.
     *
     * @return  the removed Event, or null if interrupted
     */
    public Event next();

    /**
     * Removes an Event from the queue, waiting
     * until an Event becomes available, if necessary.
     * <p>
     * The timeout is approximate.
     *
     * @param timeout  the maximum time to wait in milliseconds
     * @return  the removed Event, or null if timed out or interrupted
     */
    public Event next(long timeout);
}
