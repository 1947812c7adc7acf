/*
 * Gives a remote debugger the state of a service invocation: parameters, incoming, outgoing and
 * fault message lists, the incoming envelopes, the current listener, the entry endpoint, the RME
 * address and the process context, each nested value as a remote reference.
 */
package com.bradetec.esb.run.handlers.service;

import com.bradetec.esb.run.RemoteValue;

import java.rmi.RemoteException;
import java.util.List;

/**
 * The context of a service invocation that waits at a breakpoint, read remotely.
 */
public interface XQServiceContextReference extends RemoteValue
{
    XQParametersReference getParameters() throws RemoteException;

    List getIncomingMessages() throws RemoteException;

    List getOutgoingMessages() throws RemoteException;

    List getFaultMessages() throws RemoteException;

    /**
     * hasNextIncoming and getNextIncoming step through the incoming envelopes; getFirstIncoming
     * returns the first.
     */
    boolean hasNextIncoming() throws RemoteException;

    XQEnvelopeReference getNextIncoming() throws RemoteException;

    XQEnvelopeReference getFirstIncoming() throws RemoteException;

    int getCurrentListener() throws RemoteException;

    String getEntryEndpoint() throws RemoteException;

    XQAddressReference getRMEAddress() throws RemoteException;

    XQProcessContextReference getProcessContext() throws RemoteException;
}
