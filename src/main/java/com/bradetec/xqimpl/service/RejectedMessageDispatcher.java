package com.bradetec.xqimpl.service;

import com.bradetec.xq.XQLog;
import com.bradetec.xq.XQQualityofService;
import com.bradetec.xqimpl.util.log.XQLogImpl;

/**
 * Sends rejected messages to their rejected-message endpoint; one with no such endpoint, or
 * that cannot be sent there, is logged and dropped.
 */
public class RejectedMessageDispatcher
{
    private static final XQLog s_log = XQLogImpl.getInstance();

    /**
     * @param sender the name of the service that rejected the message
     */
    public void dispatch(RMEMessage rme, String sender)
    {
        try
        {
            s_log.logWarning("Message rejected by " + sender + ": " + rme.getMessage().getStringHeader(RMEMessage.REJECT_REASON));
            if (rme.getRMEAddress() == null)
            {
                s_log.logError(sender + " has no rejected-message endpoint; the message is dropped");
                return;
            }
            rme.send(sender, null, XQQualityofService.BEST_EFFORT, null);
        }
        catch (Throwable e)
        {
            s_log.logError("The rejected message of " + sender + " is dropped: " + e.getMessage());
        }
    }
}
