package com.bradetec.esb.run.handlers.service;

import com.bradetec.esb.run.RemoteValue;

import java.rmi.RemoteException;

/**
 * A part of a message, read remotely: its content, type, id and header.
 */
public interface XQPartReference extends RemoteValue
{
    Object getContent() throws RemoteException;

    String getContentType() throws RemoteException;

    String getContentId() throws RemoteException;

    XQHeaderReference getHeader() throws RemoteException;
}
