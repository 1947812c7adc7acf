/*
 * Gives an event its location, local and remote data, exporter factory and run context.
 */
package com.bradetec.esb.run;

public interface LocationContext
{
    public Location getLocation();

    public Object getLocationData();

    public RemoteValue getRemoteLocationData();

    public ExporterFactory getExporterFactory();

    public RunContext getRunContext();
}
