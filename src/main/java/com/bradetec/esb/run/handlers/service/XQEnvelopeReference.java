package com.bradetec.esb.run.handlers.service;

import com.bradetec.esb.run.RemoteValue;

import java.rmi.RemoteException;
import java.util.List;

/**
 * An envelope of a service context, read remotely: its message and addresses.
 */
public interface XQEnvelopeReference extends RemoteValue
{
    XQMessageReference getMessage() throws RemoteException;

    List getAddresses() throws RemoteException;
}
