/*
 * Creates addresses by name and kind, or returns the reply-to and self addresses. The create
 * methods throw XQAddressNotFoundException when the configuration defines no such name.
 */
package com.bradetec.xq;

/**
 * Creates addresses by name and type (0 endpoint, 1 service, 2 process, or the type's name).
 */
public interface XQAddressFactory
{
    /**
     * The int type uses the codes listed on XQAddress.getType.
     */
    XQAddress createAddress(String name, int type) throws XQAddressNotFoundException;

    XQAddress createAddress(String name, String type) throws XQAddressNotFoundException;

    XQAddress createEndpointAddress(String name) throws XQAddressNotFoundException;

    XQAddress createServiceAddress(String name) throws XQAddressNotFoundException;

    XQProcessAddress createProcessAddress(String name) throws XQAddressNotFoundException;

    /**
     * Names a process address together with a step.
     */
    XQProcessAddress createProcessAddress(String name, String step) throws XQAddressNotFoundException;

    XQAddress getReplyToAddress();

    XQAddress getSelfAddress();

    XQAddress parseAddress(String address);
}
