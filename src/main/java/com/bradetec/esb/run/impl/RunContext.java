package com.bradetec.esb.run.impl;

import com.bradetec.esb.run.ExporterFactory;
import com.bradetec.esb.run.RemoteRunContext;
import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.event.CustomEvent;
import com.bradetec.esb.run.event.impl.WrappedEventImpl;
import com.bradetec.esb.run.impl.util.RunUtils;
import com.bradetec.esb.run.request.EventRequest;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Stack;

import net.jini.export.Exporter;

/**
 * The state of a run that travels with its test message: the run's proxy, through which each
 * instruction point asks the client for the requests that match it, and the stack of the
 * processes the run is in. A location processed here is marked as this run's, at the depth of
 * the stack.
 */
public class RunContext implements com.bradetec.esb.run.RunContext
{
    private static final long serialVersionUID = 1L;

    private final Run.RunProxy m_runProxy;
    private final String m_runID;
    private final Stack<com.bradetec.esb.run.Location> m_stack = new Stack<com.bradetec.esb.run.Location>();
    private String m_trackingID;
    private boolean m_readOnly;
    private transient com.bradetec.esb.run.LocationContext m_lastContext;
    private transient Exporter m_remoteExporter;
    private transient RemoteRunContext m_remote;

    public RunContext(Run.RunProxy runProxy) throws RunException
    {
        m_runProxy = runProxy;
        try
        {
            m_runID = runProxy.getRunID();
        }
        catch (RemoteException e)
        {
            throw RunUtils.createRunException(e);
        }
    }

    public String getRunID()
    {
        return m_runID;
    }

    /**
     * Processes, one after the other, the requests of the run that match the location.
     */
    public void process(com.bradetec.esb.run.LocationContext locationContext) throws RunException
    {
        m_lastContext = locationContext;
        if (locationContext.getLocation() instanceof Location)
        {
            Location location = (Location)locationContext.getLocation();
            location.setTestContextMarker(m_runID);
            location.setCurrentStackDepth(m_stack.size());
        }
        List requests;
        try
        {
            requests = m_runProxy.getEventRequests(locationContext.getLocation());
        }
        catch (RemoteException e)
        {
            throw RunUtils.createRunException(e);
        }
        for (Object request : requests)
        {
            ((EventRequest)request).process(locationContext);
        }
    }

    /**
     * @return the context as a remote object, exported through the factory of the last location
     */
    public synchronized RemoteRunContext getRemoteRunContext()
    {
        if (m_remote == null && m_lastContext != null)
        {
            ExporterFactory factory = m_lastContext.getExporterFactory();
            try
            {
                m_remoteExporter = factory.createExporter();
                m_remote = (RemoteRunContext)m_remoteExporter.export(new RemoteView());
            }
            catch (Exception e)
            {
                m_remoteExporter = null;
            }
        }
        return m_remote;
    }

    public void setRemoteRunContextReadOnly(boolean isReadOnly)
    {
        m_readOnly = isReadOnly;
    }

    public void push(com.bradetec.esb.run.Location location)
    {
        m_stack.push(location);
    }

    public com.bradetec.esb.run.Location pop()
    {
        return m_stack.isEmpty() ? null : m_stack.pop();
    }

    public void replaceCurrentFrame(com.bradetec.esb.run.Location location)
    {
        pop();
        push(location);
    }

    public com.bradetec.esb.run.Location peekCurrentFrame()
    {
        return m_stack.isEmpty() ? null : m_stack.peek();
    }

    public Stack getStack()
    {
        return m_stack;
    }

    /**
     * Sends the event to the run, from the last location processed.
     */
    public void sendEvent(CustomEvent event) throws RunException
    {
        try
        {
            m_runProxy.send(new WrappedEventImpl(m_lastContext, null, event));
        }
        catch (RemoteException e)
        {
            throw RunUtils.createRunException(e);
        }
    }

    public String getTrackingID()
    {
        return m_trackingID;
    }

    public void setTrackingID(String id)
    {
        m_trackingID = id;
    }

    public synchronized void close()
    {
        if (m_remoteExporter != null)
        {
            m_remoteExporter.unexport(true);
            m_remoteExporter = null;
            m_remote = null;
        }
    }

    /**
     * The run context as the client reads it.
     */
    private class RemoteView implements RemoteRunContext
    {
        public String getTrackingID()
        {
            return m_trackingID;
        }

        public void setTrackingID(String id) throws RemoteException
        {
            if (m_readOnly)
            {
                throw new RemoteException("The run context is read only");
            }
            m_trackingID = id;
        }

        public Stack getStack()
        {
            return m_stack;
        }

        public boolean isReadOnly()
        {
            return m_readOnly;
        }
    }
}
