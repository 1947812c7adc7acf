package com.bradetec.esb.itinerary.continuation;

import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQAddressNotFoundException;
import com.bradetec.xq.XQProcessContinuation;
import com.bradetec.xq.XQServiceContext;
import com.bradetec.xqimpl.envelope.XQProcessStepRoutingAddressImpl;

/**
 * Resumes suspended processes.
 */
public class ItineraryContinuationHelper
{
    /**
     * @return the address of the step that the continuation resumes the process at, or null
     *         when the process is not defined
     */
    public static XQAddress resumeContinuation(XQProcessContinuation continuation, XQServiceContext ctx)
    {
        try
        {
            ctx.getAddressFactory().createProcessAddress(continuation.getProcessName(), continuation.getStepName());
            return new XQProcessStepRoutingAddressImpl(continuation.getProcessName(), continuation.getStepName());
        }
        catch (XQAddressNotFoundException e)
        {
            ctx.getLog().logError(e.getMessage());
            return null;
        }
    }
}
