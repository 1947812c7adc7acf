package com.bradetec.esb.run.handlers.scriptengine.impl;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The variables of a script, read remotely by name.
 */
public interface IRemoteValues extends Remote
{
    Object getValue(String name) throws RemoteException;
}
