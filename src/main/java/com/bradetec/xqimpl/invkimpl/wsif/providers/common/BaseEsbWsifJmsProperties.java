/*
 * A HashMap of JMS property values labeled with the direction, "in" or "out", that it belongs to;
 * the direction is fixed when the map is constructed.
 */
package com.bradetec.xqimpl.invkimpl.wsif.providers.common;

import java.util.HashMap;

import org.apache.wsif.WSIFException;

/**
 * The JMS properties of one direction ("in" or "out") of an invocation.
 */
public class BaseEsbWsifJmsProperties extends HashMap<String,Object>
{
    private static final long serialVersionUID = 1L;

    private final String m_direction;

    public BaseEsbWsifJmsProperties(String direction) throws WSIFException
    {
        m_direction = direction;
    }

    public BaseEsbWsifJmsProperties(BaseEsbWsifJmsProperties props) throws WSIFException
    {
        // Copies the entries, sharing their values, and keeps the source's direction.
        super(props);
        m_direction = props.m_direction;
    }

    public String getDirection()
    {
        return m_direction;
    }
}
