// Small stand-in for Apache WSIF's org.apache.wsif.base.WSIFDefaultMessage (no registry serves
// WSIF), written from the calls that this code makes: a message of named parts in a map.
package org.apache.wsif.base;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.wsif.WSIFException;
import org.apache.wsif.WSIFMessage;

public class WSIFDefaultMessage implements WSIFMessage
{
    private final Map<String,Object> m_parts = new LinkedHashMap<String,Object>();

    public Iterator getPartNames()
    {
        return m_parts.keySet().iterator();
    }

    public Object getObjectPart(String name)
    {
        return m_parts.get(name);
    }

    public void setObjectPart(String name, Object part)
    {
        m_parts.put(name, part);
    }

    public boolean getBooleanPart(String name) throws WSIFException
    {
        Object part = m_parts.get(name);
        if (!(part instanceof Boolean))
        {
            throw new WSIFException("Part " + name + " is not a boolean: " + part);
        }
        return (Boolean)part;
    }
}
