// Small stand-in for Apache WSIF's org.apache.wsif.WSIFMessage (no registry serves WSIF),
// written from the calls that this code makes: a message of named parts.
package org.apache.wsif;

import java.util.Iterator;

public interface WSIFMessage
{
    Iterator getPartNames();

    Object getObjectPart(String name) throws WSIFException;

    void setObjectPart(String name, Object part) throws WSIFException;

    /**
     * @throws WSIFException when the part is missing or not a Boolean
     */
    boolean getBooleanPart(String name) throws WSIFException;
}
