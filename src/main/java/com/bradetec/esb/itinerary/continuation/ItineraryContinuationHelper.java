package com.bradetec.esb.itinerary.continuation;

import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQAddressNotFoundException;
import com.bradetec.xq.XQProcessContinuation;
import com.bradetec.xq.XQServiceContext;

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
            return ctx.getAddressFactory().createProcessAddress(continuation.getProcessName(), continuation.getStepName());
        }
        catch (XQAddressNotFoundException e)
        {
            ctx.getLog().logError(e.getMessage());
            return null;
        }
    }
}
