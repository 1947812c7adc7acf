package com.bradetec.esb.run.handlers.scriptengine.impl;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A value that is exported when it is asked for.
 */
public interface IExportable
{
    Remote export() throws RemoteException;

    void unexport();
}
