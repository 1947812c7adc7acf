/*
 * Exposes the string key-value pairs of a part header to remote clients, for reading, setting,
 * removing and listing keys.
 */
package com.bradetec.esb.run.handlers.service;

import com.bradetec.esb.run.RemoteValue;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

/**
 * The header of a message part, read and written remotely.
 */
public interface XQHeaderReference extends RemoteValue
{
    String getValue(String key) throws RemoteException;

    String setValue(String key, String value) throws RemoteException;

    String remove(String key) throws RemoteException;

    void removeAll() throws RemoteException;

    boolean valueExists(String key) throws RemoteException;

    List<String> getKeys() throws RemoteException;

    /**
     * Takes a raw Map, so its key and value types are not checked at compile time.
     */
    void setValues(Map map) throws RemoteException;
}
