/*
 * Lets a remote client read one parameter's name, numeric type code, reference and value object,
 * as returned by the parameters reference's getInfo.
 */
package com.bradetec.esb.run.handlers.service;

import com.bradetec.esb.run.RemoteValue;

import java.rmi.RemoteException;

/**
 * The description of a parameter, read remotely.
 */
public interface XQParameterInfoReference extends RemoteValue
{
    String getName() throws RemoteException;

    int getType() throws RemoteException;

    String getRef() throws RemoteException;

    Object getValueObject() throws RemoteException;
}
