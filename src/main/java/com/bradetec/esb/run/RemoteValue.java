/*
 * Remote object that reports the location it belongs to, over RMI.
 */
package com.bradetec.esb.run;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RemoteValue extends Remote
{
    public Location getLocation() throws RemoteException;
}
