package com.bradetec.xqimpl.endpoint.container.jca;

import com.bradetec.xq.XQAddressFactory;
import com.bradetec.xq.XQEnvelopeFactory;
import com.bradetec.xq.XQLog;
import com.bradetec.xq.XQMessageFactory;
import com.bradetec.xq.XQParameters;
import com.bradetec.xq.adapter.XQAdapterContext;
import com.bradetec.xq.adapter.XQConnection;

/**
 * This is the JCA-specific implementation of the XQAdapterContext interface,
 * which is passed into JCA-compliant XQAdapters.  This object allows developers
 * using JCA-compliant adapters easy access to underlying XQ resources that the
 * XQ container itself manages.
 *
 */
public class XQAdapterContextImpl implements XQAdapterContext
{
    /**
     * Every field is set once in the constructor and there are no setters, so an adapter sees the
     * same resources for the context's whole life.
     */
    private XQConnection m_connection;
    private XQMessageFactory m_messageFactory;
    private XQAddressFactory m_addressFactory;
    private XQParameters m_params;
    private XQLog m_log;
    private XQEnvelopeFactory m_envelopeFactory;

    /**
     * Constructor which passes a large number of XQ resource factories from
     * the container into the XQAdapterContext object.
     * 
     * @param params - Parameters
     * @param log - Log
     * @param connection - Connection
     * @param messageFactory - Message Factory
     * @param addressFactory - Address Factory
     * @param envelopeFactory - Envelope Factory
     */
    public XQAdapterContextImpl(
            XQParameters params,
            XQLog log,
            XQConnection connection,
            XQMessageFactory messageFactory,
            XQAddressFactory addressFactory,
            XQEnvelopeFactory envelopeFactory)
    {
        // Arguments are stored as given without null checks. A resource that was not supplied
        // comes back as null from its getter.
        m_connection = connection;
        m_messageFactory = messageFactory;
        m_params = params;
        m_log = log;
        m_addressFactory = addressFactory;
        m_envelopeFactory = envelopeFactory;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bradetec.xq.adapter.XQAdapterContext#getConnection()
     */
    public XQConnection getConnection()
    {
        return m_connection;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bradetec.xq.adapter.XQAdapterContext#getMessageFactory()
     */
    public XQMessageFactory getMessageFactory()
    {
        return m_messageFactory;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bradetec.xq.adapter.XQAdapterContext#getAddressFactory()
     */
    public XQAddressFactory getAddressFactory()
    {
        return m_addressFactory;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bradetec.xq.adapter.XQAdapterContext#getParameters()
     */
    public XQParameters getParameters()
    {
        return m_params;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bradetec.xq.adapter.XQAdapterContext#getLog()
     */
    public XQLog getLog()
    {
        return m_log;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.bradetec.xq.adapter.XQAdapterContext#getEnvelopeFactory()
     */
    public XQEnvelopeFactory getEnvelopeFactory()
    {
    		return m_envelopeFactory;
    }
}
