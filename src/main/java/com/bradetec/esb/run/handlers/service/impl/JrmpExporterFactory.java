/*
 * Creates a new Jini ERI exporter on each call, for exporting remote objects over TCP.
 */
package com.bradetec.esb.run.handlers.service.impl;

import com.bradetec.esb.run.ExporterFactory;

import net.jini.export.Exporter;
import net.jini.jeri.BasicILFactory;
import net.jini.jeri.BasicJeriExporter;
import net.jini.jeri.tcp.TcpServerEndpoint;

public class JrmpExporterFactory implements ExporterFactory
{

    public Exporter createExporter()
    {
        // Port 0 lets the system pick any free port.
        return new BasicJeriExporter(TcpServerEndpoint.getInstance(0),
                new BasicILFactory(), true, true);
    }


}
