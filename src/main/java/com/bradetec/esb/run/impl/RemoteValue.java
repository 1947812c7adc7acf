/*
 * Base class for values exposed to remote callers from a LocationContext. Each value exports
 * itself lazily through an exporter made by the context's factory. It also keeps the sub-values it
 * exported, so that closing it closes them too. Closing unexports and clears, and also runs on
 * finalization.
 */
package com.bradetec.esb.run.impl;

import com.bradetec.esb.run.RunException;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.jini.export.Exporter;

/**
 * <code>com.bradetec.esb.run.impl.RemoteValue</code> is an implementation of the 
 * <code>com.bradetec.esb.run.RemoteValue</code> interface.
 * 
 */
public abstract class RemoteValue implements com.bradetec.esb.run.RemoteValue
{
    protected final com.bradetec.esb.run.LocationContext m_locationContext;

    private Remote m_proxy = null;

    private Exporter m_exporter = null;
    
    /**
     * Holds the sub-values added by exportSubObject. Since it is a HashSet, adding the same value
     * twice keeps one entry.
     */
    private Set m_remoteValueSubObjects = new HashSet();

    public RemoteValue(com.bradetec.esb.run.LocationContext locationContext)
    {
        m_locationContext = locationContext;
    }

    public void close()
    {
        // A forced unexport (true) removes the export even while calls are in progress. Nulling
        // the exporter makes a second close skip this step.
        if (m_exporter != null)
        {
            m_exporter.unexport(true);
            m_exporter = null;
        }
        
        Iterator it = m_remoteValueSubObjects.iterator();
        while (it.hasNext())
        {
        	((RemoteValue)it.next()).close();
        }
        
        m_remoteValueSubObjects.clear();
    }

    protected void finalize() throws Throwable
    {
        close();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bradetec.esb.run.RemoteValue#getLocation()
     */
    public com.bradetec.esb.run.Location getLocation() throws RemoteException
    {
        return m_locationContext.getLocation();
    }

    public Remote getProxy() throws RunException
    {
        try
        {
            if (m_proxy == null)
            {
                m_exporter = m_locationContext.getExporterFactory()
                        .createExporter();

                // Exports only once; later calls return the cached proxy.
                m_proxy = m_exporter.export(this);
            }

            return m_proxy;
        }
        catch (Exception e)
        {
            throw new RunException("Failed to create proxy for remote value", e);
        }
    }
    
    protected com.bradetec.esb.run.RemoteValue exportSubObject(RemoteValue remoteValue) throws RunException
    {
    	// The child is registered before its proxy is made, so closing this value also closes the
    	// child.
    	m_remoteValueSubObjects.add(remoteValue);
   	
    	return (com.bradetec.esb.run.RemoteValue)remoteValue.getProxy();
    }
}
