/*
 * Exposes a message's headers, parts, reply address and correlation id to a remote client. Header
 * values come back either as objects or through one typed getter per primitive type and String.
 * Parts are found by index or by content id, each returned as its own remote reference. Writes
 * name a part the same two ways and may also fail with XQMessageException from the message itself.
 */
package com.bradetec.esb.run.handlers.service;

import com.bradetec.esb.run.RemoteValue;
import com.bradetec.xq.XQMessageException;

import java.rmi.RemoteException;
import java.util.List;

/**
 * A message of a service context, read remotely; its header values and part contents are written through to the message.
 */
public interface XQMessageReference extends RemoteValue
{
    boolean containsHeader(String name) throws RemoteException;

    /**
     * Returns a raw List; its element type is not fixed here.
     */
    List getHeaderNames() throws RemoteException;

    Object getHeaderValue(String name) throws RemoteException;

    boolean getBooleanHeader(String name) throws RemoteException;

    byte getByteHeader(String name) throws RemoteException;

    int getIntHeader(String name) throws RemoteException;

    long getLongHeader(String name) throws RemoteException;

    float getFloatHeader(String name) throws RemoteException;

    double getDoubleHeader(String name) throws RemoteException;

    short getShortHeader(String name) throws RemoteException;

    String getStringHeader(String name) throws RemoteException;

    int getPartCount() throws RemoteException;

    /**
     * Both the index form and the content-id form return a part reference; doesPartExist lets a
     * caller check an id before asking for it.
     */
    XQPartReference getPart(int partIndex) throws RemoteException;

    XQPartReference getPart(String contentId) throws RemoteException;

    boolean doesPartExist(String contentId) throws RemoteException;

    XQAddressReference getReplyTo() throws RemoteException;

    String getCorrelationId() throws RemoteException;

    /**
     * Each write declares XQMessageException besides RemoteException, so callers handle a failure
     * of the message apart from a failure of the remote call.
     */
    void setHeaderValue(String name, Object value) throws RemoteException, XQMessageException;

    void setPartContent(int partIndex, Object data, String mimeType) throws RemoteException, XQMessageException;

    void setPartContent(String contentId, Object data, String mimeType) throws RemoteException, XQMessageException;

    void setHeader(int partIndex, String name, String value) throws RemoteException, XQMessageException;

    void setHeader(String contentId, String name, String value) throws RemoteException, XQMessageException;

    String getHeader(int partIndex, String name) throws RemoteException, XQMessageException;

    String getHeader(String contentId, String name) throws RemoteException, XQMessageException;
}
