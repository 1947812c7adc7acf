package com.bradetec.esb.run.impl.util;

import com.bradetec.esb.jeri.IExporterSource;
import com.bradetec.esb.jeri.JERIException;
import com.bradetec.esb.run.ExporterFactory;
import com.bradetec.esb.run.RunRuntimeException;

import net.jini.export.Exporter;

/**
 * Gives the exporters of an invocation's id from its source: on the client the run's JMS
 * session, in the container the entry endpoint's connection.
 */
public class PreferredExporterFactory implements ExporterFactory
{
    private final IExporterSource m_source;
    private final String m_uuid;

    public PreferredExporterFactory(IExporterSource source, String uuid)
    {
        m_source = source;
        m_uuid = uuid;
    }

    /**
     * @throws RunRuntimeException when the source has no exporter for the id
     */
    public Exporter createExporter()
    {
        try
        {
            Exporter exporter = m_source.getExporter(m_uuid);
            if (exporter == null)
            {
                throw new JERIException("No exporter for invocation " + m_uuid);
            }
            return exporter;
        }
        catch (JERIException e)
        {
            throw new RunRuntimeException(e);
        }
    }
}
