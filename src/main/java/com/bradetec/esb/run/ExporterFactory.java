package com.bradetec.esb.run;

import net.jini.export.Exporter;

/**
 * A factory for obtaining Exporters.
 *
 * Used in scenarios involving the export in a remote service of
 * an object in this JRE application.
 */
public interface ExporterFactory
{
    /**
     * Gets or creates an Exporter.
     *
     * @return  an Exporter
     */
    public Exporter createExporter();
}
