package com.bradetec.xqimpl.service.wsinvk;

import com.bradetec.xqimpl.invkimpl.WSESBInvkException;

/**
 * A web service request failed, with the mode of the fault message to send for it.
 */
public class WSExecutionFaultException extends Exception
{
    private static final long serialVersionUID = 1L;

    private int m_faultMode;

    /**
     * @param faultMode one of the fault message modes of SOAPUnwrapConstants
     */
    public WSExecutionFaultException(WSESBInvkException cause, int faultMode)
    {
        super(cause.getMessage(), cause);
        m_faultMode = faultMode;
    }

    public int getFaultMode()
    {
        return m_faultMode;
    }
}
