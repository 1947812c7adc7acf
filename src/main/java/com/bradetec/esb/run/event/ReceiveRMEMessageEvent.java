/*
 * Event that carries the XQMessage received in the RME case.
 */
package com.bradetec.esb.run.event;

import com.bradetec.xq.XQMessage;

public interface ReceiveRMEMessageEvent extends Event
{
    public XQMessage getMessage();
}
