package com.bradetec.xqimpl.invkimpl.wsif.providers.common;

import com.bradetec.xq.XQEndpoint;
import com.bradetec.xq.XQEndpointCreationException;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xqimpl.endpoint.container.EndpointManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.wsif.WSIFException;

/**
 * The container endpoint that the requests of a port go to, by its name, with the properties of
 * the invocation. The string, number and boolean properties, but for those of the invocation's
 * settings (Constants), are headers of the request.
 */
public abstract class BaseEsbWsifJmsDestination
{
    public final Map inProps = new HashMap();
    protected final String m_location;
    protected XQMessage m_outMessage;

    protected BaseEsbWsifJmsDestination(String location) throws WSIFException
    {
        m_location = location;
    }

    public void setProperties(Map properties) throws WSIFException
    {
        inProps.putAll(properties);
    }

    public void setProperty(String name, Object value)
    {
        inProps.put(name, value);
    }

    public void close() throws WSIFException
    {
    }

    protected XQMessage setJMSProperties(XQMessage message) throws XQMessageException
    {
        for (Object o : inProps.entrySet())
        {
            Map.Entry entry = (Map.Entry)o;
            String name = (String)entry.getKey();
            Object value = entry.getValue();
            boolean setting = name.equals(Constants.SYNC_REQUEST_REPLY) || name.equals(Constants.REQUEST_TIMEOUT) || name.equals(Constants.QUALITY_OF_SERVICE);
            if (!setting && (value instanceof String || value instanceof Number || value instanceof Boolean))
            {
                message.setHeaderValue(name, value);
            }
        }
        return message;
    }

    protected XQEndpoint getEndpoint() throws XQEndpointCreationException
    {
        return EndpointManager.getInstance().getEndpoint(m_location);
    }

    /**
     * Keeps the reply of the last request.
     */
    protected void setOutMessage(XQMessage message)
    {
        m_outMessage = message;
    }
}
