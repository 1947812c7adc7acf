/*
 * Process-wide registry, keyed by an id string, that holds two separate maps of JMS sessions.
 * Sessions stored with addSession are read back by getSession. Sessions stored with addExporter
 * are used by getExporter to build a JERI exporter whose server endpoint listens on that session.
 * removeInvocation drops the id from both maps. Both maps are Hashtables, so each put, get and
 * remove is synchronized.
 */
package com.bradetec.esb.jeri.jms;

import com.bradetec.esb.jeri.IExporterSource;
import com.bradetec.esb.jeri.JERIException;

import java.util.Hashtable;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Session;

import net.jini.export.Exporter;
import net.jini.jeri.BasicILFactory;
import net.jini.jeri.BasicJeriExporter;

public class JMSPreferredSessionTracker implements IExporterSource
{
    private static JMSPreferredSessionTracker m_tracker = null;

    private Map m_sessions;
    private Map m_exporterSessions;

    public JMSPreferredSessionTracker()
    {
        m_sessions = new Hashtable();
        m_exporterSessions = new Hashtable();
    }

    /**
     * Creates the shared tracker on first call under the class lock; the public constructor still
     * allows separate instances.
     */
    public static synchronized JMSPreferredSessionTracker getInstance()
    {
        if (m_tracker == null)
        {
            m_tracker = new JMSPreferredSessionTracker();
        }

        return m_tracker;
    }

    public void addSession(String uuid, Session session)
    {
        m_sessions.put(uuid, session);
    }

    public void addExporter(String uuid, Session session)
    {
        // the session is kept so that getExporter can build an
        // exporter on it for this id

        m_exporterSessions.put(uuid, session);
    }

    public Session getSession(String uuid)
    {
        return (Session)m_sessions.get(uuid);
    }

    public void removeInvocation(String uuid)
    {
        m_sessions.remove(uuid);
        m_exporterSessions.remove(uuid);
    }

    /**
     * Each call builds a new exporter and endpoint on the stored session, and an unknown id
     * throws. The two false flags are BasicJeriExporter's enableDGC and keepAlive. A transacted
     * session fails in the endpoint constructor and comes back as a JERIException with the
     * JMSException as its cause.
     */
    public Exporter getExporter(String uuid) throws JERIException
    {
        Session session = (Session)m_exporterSessions.get(uuid);
        if (session == null)
        {
            throw new JERIException("Unable to locate connected session with id: " + uuid);
        }

        try
        {
            return new BasicJeriExporter(
                new JMSContainerServerEndpoint(session, uuid),
                new BasicILFactory(),
                false,
                false
            );
        }
        catch (JMSException e)
        {
            JERIException jeriException = new JERIException(e.getMessage());
            jeriException.initCause(e);
            throw jeriException;
        }
    }
}
