package com.bradetec.esb.itinerary.model;

import com.bradetec.esb.framework.EsbMessageExchange;
import com.bradetec.esb.process.model.ActivityNode;
import com.bradetec.esb.process.model.Token;

/**
 * Runs a flow-termination node under the run and debug facility of a test container, which is
 * not part of this build yet: a container is never a test container, so nothing calls it.
 */
public class RunDebugUtil
{
    /**
     * @return whether the node ran under the debugger, which left the resulting token in the
     *         message's "TOKEN" sideband property
     */
    public static boolean execute(EsbMessageExchange mex, Token token, ActivityNode node)
    {
        throw new UnsupportedOperationException("Run and debug is not available in this container");
    }
}
