package com.bradetec.xqimpl.envelope;

import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQAddressNotFoundException;
import com.bradetec.xq.XQQualityofService;
import com.bradetec.xqimpl.common.XQAbstractAddressImpl;

import java.util.Set;

/**
 * An address that checks at construction that what it names exists, and that tells the step
 * it leads to: its type, fault, exit and rejected-message endpoints.
 */
public abstract class AbstractAddressImpl implements XQAddress
{
    private final String m_name;
    private final XQQualityofService m_qos;

    protected AbstractAddressImpl(String name, XQQualityofService qos) throws XQAddressNotFoundException
    {
        init(name);
        m_name = name;
        m_qos = qos;
    }

    /**
     * Checks that the named object exists.
     */
    protected abstract void init(String name) throws XQAddressNotFoundException;

    protected abstract String getSingleStepName();

    protected abstract String getStepType();

    protected abstract XQAddress getStepFaultEndpoint();

    protected abstract Set<XQAddress> getStepExitEndpoints();

    protected abstract XQAddress getStepRejectedMessageEndpoint();

    public String getName()
    {
        return m_name;
    }

    public int getType()
    {
        return XQAbstractAddressImpl.getTypeAsInt(getStepType());
    }

    public XQQualityofService getQoS()
    {
        return m_qos;
    }
}
