/*
 * Lets a remote client read an address's name and type; either call may fail with RemoteException.
 */
package com.bradetec.esb.run.handlers.service;

import com.bradetec.esb.run.RemoteValue;

import java.rmi.RemoteException;

/**
 * An address, read remotely.
 */
public interface XQAddressReference extends RemoteValue
{
    String getName() throws RemoteException;

    String getType() throws RemoteException;
}
