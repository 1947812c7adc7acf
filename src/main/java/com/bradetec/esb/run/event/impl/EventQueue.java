/*
 * Hands events from senders to waiting consumers: send appends and wakes waiters, and both next
 * variants remove from the head under the same list lock.
 */
package com.bradetec.esb.run.event.impl;

import java.util.LinkedList;
import java.util.List;

/**
 * Unbounded queue guarded by the list's own monitor. Events are taken from the head, in the order
 * they were sent.
 */
public class EventQueue implements com.bradetec.esb.run.event.EventQueue
{
    protected List eventList = new LinkedList();

    public com.bradetec.esb.run.event.Event next()
    {
        synchronized (eventList)
        {
            while (eventList.isEmpty())
            {
                try
                {
                    // The loop rechecks emptiness, so a wakeup that finds the list empty, spurious
                    // or beaten by another consumer, waits again.
                    eventList.wait();
                }
                catch (InterruptedException exc)
                {
                    // An interrupt returns null instead of an event.
                    return null;
                }
            }

            return (com.bradetec.esb.run.event.Event) eventList
                    .remove(0);
        }
    }

    public com.bradetec.esb.run.event.Event next(long waitTimeInMilliseconds)
    {
        synchronized (eventList)
        {
            // Waits at most once: a wakeup that still finds the list empty returns null early, and
            // a timeout of 0 waits with no limit.
            if (eventList.isEmpty())
            {
                try
                {
                    eventList.wait(waitTimeInMilliseconds);
                }
                catch (InterruptedException exc)
                {
                    return null;
                }
            }

            if (eventList.isEmpty())
            {
                return null;
            }

            return (com.bradetec.esb.run.event.Event) eventList
                    .remove(0);
        }
    }

    public void send(com.bradetec.esb.run.event.Event event)
    {
        synchronized (eventList)
        {
            eventList.add(event);
            // Wakes every waiting next call; only one takes this event, and the others either wait
            // again or return null.
            eventList.notifyAll();
        }
    }
}
