/*
 * Holds a process address built with the type value 2 and an optional step name, together with the
 * process configuration and a single-use flag that callers set after construction.
 */
package com.bradetec.xqimpl.envelope;

import com.bradetec.xq.XQProcessAddress;
import com.bradetec.xqimpl.common.XQAbstractAddressImpl;
import com.bradetec.xqimpl.config.XQProcessConfig;

/**
 * The address of a process, or of one of its steps. A single-use address serves one message.
 */
public class XQProcessAddressImpl extends XQAbstractAddressImpl implements XQProcessAddress
{
    private static final long serialVersionUID = 1L;

    /**
     * Transient, so the configuration is null once the address has been deserialized.
     */
    private transient XQProcessConfig m_config;
    /**
     * False until setSingleUseAddress is called.
     */
    private boolean m_singleUse;

    public XQProcessAddressImpl(String name, XQProcessConfig config)
    {
        // A null step addresses the process itself rather than one of its steps.
        this(name, null, config);
    }

    public XQProcessAddressImpl(String name, String step, XQProcessConfig config)
    {
        super(name, 2, step);
        m_config = config;
    }

    public void setSingleUseAddress(boolean singleUse)
    {
        m_singleUse = singleUse;
    }

    public boolean isSingleUseAddress()
    {
        return m_singleUse;
    }

    public XQProcessConfig getConfig()
    {
        return m_config;
    }
}
