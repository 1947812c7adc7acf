package com.bradetec.xqimpl.envelope;

import com.bradetec.xq.XQAddress;

/**
 * An address whose name and type can be set.
 */
public interface IXQAddressImpl extends XQAddress
{
    void setName(String name);

    void setType(int type);
}
