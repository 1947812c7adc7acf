/*
 * Per-thread registry that maps a UUID to an entry endpoint name and uses that mapping to look up
 * the endpoint or to build a JERI exporter for it. getInstance gives each thread its own tracker,
 * so a mapping added with addUuidMap is visible only to lookups on the same thread. getExporter
 * wraps the named JMS endpoint in an ESBServerEndpoint, so remote calls for that UUID travel over
 * the endpoint's JMS connection.
 */
package com.bradetec.esb.jeri.esb;

import com.bradetec.esb.jeri.IExporterSource;
import com.bradetec.esb.jeri.JERIException;
import com.bradetec.xq.XQEndpoint;
import com.bradetec.xq.XQEndpointCreationException;
import com.bradetec.xq.connector.jms.JMSEndpoint;
import com.bradetec.xqimpl.endpoint.container.EndpointManager;

import java.util.Hashtable;
import java.util.Map;

import net.jini.export.Exporter;
import net.jini.jeri.BasicILFactory;
import net.jini.jeri.BasicJeriExporter;

public class ESBPreferredEndpointTracker implements IExporterSource
{
    //store UUID to EntryEndpoint name map by thread
    private static ThreadLocal m_trackerLocal = new ThreadLocal();

    public static synchronized ESBPreferredEndpointTracker getInstance()
    {
        // The tracker is created lazily on the first call from each thread and reused on later
        // calls from that thread.
        ESBPreferredEndpointTracker tracker = (ESBPreferredEndpointTracker) m_trackerLocal.get();
        if (tracker == null)
        {
            tracker = new ESBPreferredEndpointTracker();
            m_trackerLocal.set(tracker);
        }

        return tracker;
    }

    public void addUuidMap(String uuid, String entryEndpointName)
    {
        m_uuidMap.put(uuid, entryEndpointName);
    }

    public void removeUUID(String uuid)
    {
        m_uuidMap.remove(uuid);
    }

    public boolean containsUUID(String uuid)
    {
        return m_uuidMap.containsKey(uuid);
    }

    public XQEndpoint getEndpoint(String uuid)
    {
        String endpointName = (String) m_uuidMap.get(uuid);
        // An unknown UUID yields null without consulting the endpoint manager.
        if (endpointName == null)
        {
            return null;
        }
        XQEndpoint endpoint = null;
        try
        {
            endpoint = EndpointManager.getInstance().getEndpoint(endpointName);
        }
        catch (XQEndpointCreationException e)
        {

            // A creation failure is printed and null is returned, just as for an unknown UUID.
            e.printStackTrace();
        }

        return endpoint;
    }

    public Exporter getExporter(String uuid) throws JERIException
    {
        String entryEndpointName = (String) m_uuidMap.get(uuid);
        try
        {
            // only JMS ESB endpoints should use this Exporter
            JMSEndpoint endpoint = (JMSEndpoint) EndpointManager.getInstance().getEndpoint(entryEndpointName);

            // The cast throws ClassCastException for a non-JMS endpoint. The exporter pairs a
            // server endpoint for this connection and UUID with the basic invocation layer, with
            // distributed garbage collection and keep-alive both off.
            return new BasicJeriExporter(new ESBServerEndpoint(endpoint, uuid), new BasicILFactory(), false, false);
        }
        catch (XQEndpointCreationException e)
        {
            // The creation failure is wrapped in a JERIException, and the original is kept as its
            // cause.
            JERIException jeriException = new JERIException(e.getMessage());
            jeriException.initCause(e);
            throw jeriException;
        }
    }

    /**
     * One map per tracker instance, which makes it per thread in practice.
     */
    private Map m_uuidMap = new Hashtable();
}
