/*
 * Base event that pairs an instruction point with a remotely exported synchronizer, so the stopped
 * thread can block and an observer can release it. The constructor exports an EventSynchronizer
 * through the location context's exporter factory, then records location, request and remote data.
 * The stopped thread calls suspend on the local synchronizer, while resume goes through the
 * exported proxy, wakes that thread, then unexports and closes the remote data. close also runs
 * from finalize, so it must tolerate being called twice.
 */
package com.bradetec.esb.run.event.impl;

import com.bradetec.esb.run.Location;
import com.bradetec.esb.run.LocationContext;
import com.bradetec.esb.run.RemoteValue;
import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.impl.util.RunUtils;
import com.bradetec.esb.run.request.impl.EventRequest;

import java.rmi.Remote;
import java.rmi.RemoteException;

import net.jini.export.Exporter;

public abstract class Event implements com.bradetec.esb.run.event.Event
{
    /**
     * Non-transient, so this exported stub travels with the event when serialized; every resume
     * call goes through it.
     */
    private IEventSynchronizer m_syncProxy = null;
    /**
     * Transient, so only the side that built the event holds the local synchronizer that suspend
     * blocks on.
     */
    private transient IEventSynchronizer m_unExportedSyncProxy = null;
    private transient Exporter m_syncExporter = null;

    // serializable fields
    protected final Location m_location;
    protected final EventRequest m_request;
    protected RemoteValue m_remoteValue = null;
    protected boolean m_pingTestContextOnSuspend = false;

    public Event(LocationContext locationContext, EventRequest request) throws RunException
    {
        try
        {
            m_unExportedSyncProxy = new EventSynchronizer();

            // The synchronizer is exported before any field is read, so a failing exporter aborts
            // construction.
            m_syncExporter = locationContext.getExporterFactory()
                    .createExporter();
            m_syncProxy = (IEventSynchronizer)m_syncExporter.export(m_unExportedSyncProxy);

            // now we will retrieve our fields from the locationContext.
            m_location = locationContext.getLocation();
            m_request = request;
            m_remoteValue = locationContext.getRemoteLocationData();
        }
        catch (Exception e)
        {
            // Any failure, including a null exporter factory, ends up as a RunException with this
            // message.
            throw new RunException("Failed to create Event object", e);
        }
    }

    public void close()
    {
        // Forced unexport does not wait for pending remote calls; nulling the exporter makes a
        // second close skip this step.
        if (m_syncExporter != null)
        {
            m_syncExporter.unexport(true);
            m_syncExporter = null;
        }

        // Only the run package's own RemoteValue implementation is closed here; other RemoteValue
        // types are left as they are.
        if (m_remoteValue instanceof com.bradetec.esb.run.impl.RemoteValue)
        {
            ((com.bradetec.esb.run.impl.RemoteValue)m_remoteValue).close();
            m_remoteValue = null;
        }
    }

    protected void finalize() throws Throwable
    {
        close();
    }

    // com.bradetec.esb.run.event.Event methods
    public Location getLocation()
    {
        return m_location;
    }

    public com.bradetec.esb.run.request.EventRequest getRequest()
    {
        return m_request;
    }

    public RemoteValue getData()
    {
        return m_remoteValue;
    }

    public void resume() throws RunException
    {
        try
        {
            // Wakes the thread blocked in suspend; close runs only if this remote call succeeded.
            m_syncProxy.resume();

            this.close();
        }
        catch (RemoteException e)
        {
            throw RunUtils.createRunException(e);
        }
        catch (Exception e)
        {
            throw new RunException("Failed to resume Run", e);
        }
    }

    public void suspend() throws RunException
    {
        try
        {
            // Blocks the calling thread on the local synchronizer until resume arrives through the
            // proxy.
            m_unExportedSyncProxy.suspend();
        }
        catch (RemoteException e)
        {
            throw RunUtils.createRunException(e);
        }
        catch (Exception e)
        {
            throw new RunException("Failed to suspend Run", e);
        }
    }

    public interface IEventSynchronizer extends Remote
    {
        public void resume() throws RemoteException;

        public void suspend() throws RemoteException;
    }

    public class EventSynchronizer implements IEventSynchronizer
    {
        /**
         * Longest single wait; after each timeout with no resume the run proxy may be pinged.
         */
        private static final long PING_INTERVAL = 5000L;

        /**
         * One-element flag, read and written only inside this synchronizer's synchronized methods.
         */
        private boolean[] m_hasBeenResumed =
        { false };

        public synchronized void resume() throws RemoteException
        {
            m_hasBeenResumed[0] = true;
            notifyAll();
        }

        public synchronized void suspend() throws RemoteException
        {
            // A resume that arrives before suspend is not lost: the flag is already true, the loop
            // is skipped and the flag is reset. Spurious wakeups and interrupts just loop again.
            while (m_hasBeenResumed[0] == false)
            {
                try
                {
                    wait(PING_INTERVAL);
                    // Pings only while still waiting and only when a subclass enabled it, e.g.
                    // after a 5000 ms timeout with no resume.
                    if (m_hasBeenResumed[0] == false
                            && Event.this.m_pingTestContextOnSuspend == true)
                    {
                        Event.this.m_request.getRunProxy().ping();
                    }
                }
                catch (InterruptedException ie)
                {
                    // keep waiting until resumed
                }
            }

            // Resets the flag so the same synchronizer can be suspended again for a later resume.
            m_hasBeenResumed[0] = false;
        }
    }

    public String toString()
    {
        // Gives the class name, " @ ", then the location's toString, using getLocation so subclass
        // overrides apply.
        return this.getClass().getName() + " @ " + this.getLocation();
    }
}
