package com.bradetec.xq.connector.jms;

import com.bradetec.xq.XQLog;
import com.bradetec.xqimpl.util.log.XQLogImpl;

/**
 * Reports the effective settings of the JMS connections, at debug level.
 */
public class JMSBreakPointHelper
{
    private static final XQLog s_log = XQLogImpl.getCategoryLog(512);

    public static void addBreakPoint(String name, String description, Object value)
    {
        if (s_log.isDebugLoggingEnabled())
        {
            s_log.logDebug(description + " (" + name + ") = " + value);
        }
    }
}
