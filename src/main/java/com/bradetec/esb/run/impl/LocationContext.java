/*
 * Bundles what code at one Location needs: the Location itself, its data, the factory that makes
 * exporters for remote proxies, and the run context. Run builds one at start with a
 * RunStartLocation and the Run itself as the data. These four references are fixed at
 * construction. Only the remote view of the data can be set later, and it stays null until
 * setRemoteLocationData is called.
 */
package com.bradetec.esb.run.impl;

import com.bradetec.esb.run.ExporterFactory;

/**
 * <code>com.bradetec.esb.run.impl.LocationContext</code> is an implementation of a 
 * <code>com.bradetec.esb.run.LocationContext</code> 
 * 
 */
public class LocationContext implements com.bradetec.esb.run.LocationContext
{
    protected final com.bradetec.esb.run.Location m_location;
    protected final Object m_locationData;

    /**
     * Null until set, so getRemoteLocationData returns null before then and callers must handle an
     * unset value.
     */
    protected com.bradetec.esb.run.RemoteValue m_remoteLocationData = null;

    /**
     * Supplies exporters: RemoteValue.getProxy asks this factory for a new exporter when it first
     * exports a value.
     */
    protected final ExporterFactory m_exporterFactory;

    protected final com.bradetec.esb.run.RunContext m_runContext;

    /**
     * Creates the specified <code>com.bradetec.esb.run.LocationContext</code>
     * object with the specified parameters.
     * 
     * @param location
     *            The <code>com.bradetec.esb.run.Location</code>.
     * @param locationData
     *            The <code>locationData</code>.
     * @param exporterFactory
     *            The <code>com.bradetec.esb.run.ExporterFactory</code>.
     * @param runContext
     *            The <code>com.bradetec.esb.run.RunContext</code>.
     *  
     */
    public LocationContext(com.bradetec.esb.run.Location location, Object locationData,
            ExporterFactory exporterFactory, com.bradetec.esb.run.RunContext runContext)
    {
        // References are stored as given, with no null checks, so later changes to the passed
        // objects show through the getters.
        m_location = location;

        m_locationData = locationData;

        m_exporterFactory = exporterFactory;

        m_runContext = runContext;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bradetec.esb.run.LocationContext#getLocation()
     */
    public com.bradetec.esb.run.Location getLocation()
    {
        return m_location;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bradetec.esb.run.LocationContext#getLocationData()
     */
    public Object getLocationData()
    {
        return m_locationData;
    }

    /*
     * @see com.bradetec.esb.run.LocationContext#getRemoteLocationData()
     */
    public com.bradetec.esb.run.RemoteValue getRemoteLocationData()
    {
        return m_remoteLocationData;
    }
    
    public void setRemoteLocationData(com.bradetec.esb.run.RemoteValue remoteLocationData)
    {
        m_remoteLocationData = remoteLocationData;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bradetec.esb.run.LocationContext#getExporterFactory()
     */
    public ExporterFactory getExporterFactory()
    {
        return m_exporterFactory;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bradetec.esb.run.LocationContext#getRunContext()
     */
    public com.bradetec.esb.run.RunContext getRunContext()
    {
        return m_runContext;
    }
}
