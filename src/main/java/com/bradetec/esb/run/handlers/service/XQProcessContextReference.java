package com.bradetec.esb.run.handlers.service;

import com.bradetec.esb.run.RemoteValue;

import java.rmi.RemoteException;

/**
 * The process a service runs in, read remotely.
 */
public interface XQProcessContextReference extends RemoteValue
{
    String getName() throws RemoteException;

    String getTopProcessName() throws RemoteException;

    String getStepName() throws RemoteException;
}
