/*
 * Keeps a run's requests on the client and answers which of them apply at an instruction point.
 * Every request sits in m_requests; step requests also sit in m_oneShot. When getEventRequests
 * matches a one-shot request, it removes it from both lists, so it fires at only one point. Both
 * lists are copy-on-write, so a loop runs over a snapshot: a removal during the loop throws no
 * ConcurrentModificationException, and the loop still visits the entry it removed.
 */
package com.bradetec.esb.run.request.impl;

import com.bradetec.esb.run.Location;
import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.event.Event;
import com.bradetec.esb.run.impl.AnyLocation;
import com.bradetec.esb.run.impl.Run;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The event requests of a run, on the client. A step request is used once.
 */
public class EventRequestManager implements com.bradetec.esb.run.request.EventRequestManager
{
    private final Run m_run;
    /**
     * Requests in the order they were added, which is the order RunContext.process runs the
     * matched ones.
     */
    private final List<com.bradetec.esb.run.request.EventRequest> m_requests = new CopyOnWriteArrayList<com.bradetec.esb.run.request.EventRequest>();
    /**
     * The step requests, each of which is also in m_requests until it matches or is deleted.
     */
    private final List<com.bradetec.esb.run.request.EventRequest> m_oneShot = new CopyOnWriteArrayList<com.bradetec.esb.run.request.EventRequest>();

    public EventRequestManager(Run run)
    {
        m_run = run;
    }

    /**
     * Adds a request that the run makes itself, such as the one that sends its test message.
     */
    public void addEventRequest(com.bradetec.esb.run.request.EventRequest request)
    {
        m_requests.add(request);
    }

    public List getEventRequests(Location atLocation)
    {
        // A fresh list each call, so the caller's list does not change when later matches remove
        // one-shot requests.
        List<com.bradetec.esb.run.request.EventRequest> result = new ArrayList<com.bradetec.esb.run.request.EventRequest>();
        for (com.bradetec.esb.run.request.EventRequest request : m_requests)
        {
            // Matching uses the location's same, not equals; for example RunStartLocation only
            // matches another RunStartLocation.
            if (request.getLocation().same(atLocation))
            {
                result.add(request);
                // remove returns true only for a one-shot request. A step request is returned at
                // its first matching point, and the next call no longer sees it.
                if (m_oneShot.remove(request))
                {
                    m_requests.remove(request);
                }
            }
        }
        return result;
    }

    public com.bradetec.esb.run.request.EventRequest createBreakpointRequest(Location location) throws RunException
    {
        BreakpointRequest request = new BreakpointRequest(m_run.getRunProxy(), location);
        m_requests.add(request);
        return request;
    }

    public com.bradetec.esb.run.request.EventRequest createStepRequest(Event event, int stepMode) throws RunException
    {
        // The event's location must be an impl Location, or this cast throws ClassCastException.
        com.bradetec.esb.run.impl.Location at = (com.bradetec.esb.run.impl.Location)event.getLocation();
        AnyLocation location = new AnyLocation();
        // The new location carries the run's marker and the stack depth where the event happened,
        // plus the step mode.
        location.setTestContextMarker(at.getTestContextMarker());
        location.setCurrentStackDepth(at.getCurrentStackDepth());
        location.m_mode = stepMode;
        BreakpointRequest request = new BreakpointRequest(m_run.getRunProxy(), location);
        // It joins m_oneShot before m_requests, so a concurrent getEventRequests that sees it
        // already knows to remove it after one match.
        m_oneShot.add(request);
        m_requests.add(request);
        return request;
    }

    public void deleteEventRequest(com.bradetec.esb.run.request.EventRequest request)
    {
        // Removing from both lists is harmless when the request is in only one, or in neither.
        m_requests.remove(request);
        m_oneShot.remove(request);
    }
}
