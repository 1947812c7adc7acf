/*
 * Remote view of a run context, exposing its tracking ID, location stack and read-only flag; every
 * call may throw RemoteException.
 */
package com.bradetec.esb.run;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Stack;

public interface RemoteRunContext extends Remote
{
    public String getTrackingID() throws RemoteException;

    public void setTrackingID(String id) throws RemoteException;

    public Stack getStack() throws RemoteException;

    public boolean isReadOnly() throws RemoteException;
}
