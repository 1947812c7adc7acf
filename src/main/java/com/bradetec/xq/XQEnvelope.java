package com.bradetec.xq;

import java.io.Serializable;
import java.util.Iterator;

/**
 * A message with the addresses it is to be sent to.
 */
public interface XQEnvelope extends Cloneable, Serializable
{
    XQMessage getMessage();

    void setMessage(XQMessage message);

    void addAddress(XQAddress address);

    void clearAddresses();

    Iterator<XQAddress> getAddresses();

    Object clone();
}
