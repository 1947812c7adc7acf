package com.bradetec.esb.jeri;

import net.jini.export.Exporter;

/**
 * Gives the exporters of the remote objects of an invocation, by its id.
 */
public interface IExporterSource
{
    Exporter getExporter(String uuid) throws JERIException;
}
