package com.bradetec.xqimpl.envelope;

import com.bradetec.xqimpl.common.XQAbstractAddressImpl;

/**
 * The address of one step of a process, by the process's name and the step's name.
 */
public class XQProcessStepRoutingAddressImpl extends XQAbstractAddressImpl
{
    private static final long serialVersionUID = 1L;

    public XQProcessStepRoutingAddressImpl(String processName, String stepName)
    {
        super(processName, 2, stepName);
    }
}
