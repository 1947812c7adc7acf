/*
 * Routes the container's log calls into java.util.logging. One shared instance writes to "xq", and
 * getCategoryLog creates one instance per category on first request and reuses it. Information
 * goes out at INFO, warnings at WARNING and errors at SEVERE. The throwable forms log the
 * throwable's string as the message and attach the throwable itself, and getPrintWriter turns
 * written text into one INFO record per completed line.
 */
package com.bradetec.xqimpl.util.log;

import com.bradetec.xq.XQLog;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The container's log, written through java.util.logging. The container log is the logger "xq";
 * a category log (a bit such as 16, 32 or 128) is its child "xq.&lt;category&gt;", so its level
 * can be set on its own. Debug messages are logged at FINE.
 */
public class XQLogImpl implements XQLog
{
    private static final XQLogImpl s_instance = new XQLogImpl(Logger.getLogger("xq"));
    /**
     * Not thread-safe by itself; it is read and written only inside the synchronized
     * getCategoryLog.
     */
    private static final Map<Integer,XQLogImpl> s_categories = new HashMap<Integer,XQLogImpl>();

    private final Logger m_logger;

    private XQLogImpl(Logger logger)
    {
        m_logger = logger;
    }

    public static XQLog getInstance()
    {
        return s_instance;
    }

    public static synchronized XQLog getCategoryLog(int category)
    {
        // The int is boxed to an Integer key, so getCategoryLog(16) called twice returns the same
        // instance, bound to logger "xq.16".
        XQLogImpl log = s_categories.get(category);
        if (log == null)
        {
            log = new XQLogImpl(Logger.getLogger("xq." + category));
            s_categories.put(category, log);
        }
        return log;
    }

    public void logInformation(String message)
    {
        m_logger.info(message);
    }

    public void logWarning(String message)
    {
        m_logger.warning(message);
    }

    public void logWarning(Throwable e)
    {
        // String.valueOf turns a null throwable into the message "null" instead of failing.
        m_logger.log(Level.WARNING, String.valueOf(e), e);
    }

    public void logError(String message)
    {
        m_logger.severe(message);
    }

    public void logError(Throwable e)
    {
        m_logger.log(Level.SEVERE, String.valueOf(e), e);
    }

    public void logDebug(String message)
    {
        m_logger.fine(message);
    }

    public void logDebug(Throwable e)
    {
        m_logger.log(Level.FINE, String.valueOf(e), e);
    }

    public boolean isDebugLoggingEnabled()
    {
        // Lets callers skip building costly debug text when FINE is filtered out for this logger.
        return m_logger.isLoggable(Level.FINE);
    }

    public PrintWriter getPrintWriter()
    {
        // With autoflush on, println, printf and format call flush, so text passed to printf
        // without a newline is still logged as its own line.
        return new PrintWriter(new Writer()
        {
            private final StringBuilder m_line = new StringBuilder();

            public synchronized void write(char[] buffer, int offset, int length)
            {
                for (int i = offset; i < offset + length; i++)
                {
                    // A newline ends the line and carriage returns are dropped, so "a\r\nb" logs
                    // "a" and keeps "b" buffered until the next newline or flush.
                    if (buffer[i] == '\n')
                    {
                        flush();
                    }
                    else if (buffer[i] != '\r')
                    {
                        m_line.append(buffer[i]);
                    }
                }
            }

            public synchronized void flush()
            {
                // Empty lines are skipped, so a bare println logs nothing.
                if (m_line.length() > 0)
                {
                    logInformation(m_line.toString());
                    m_line.setLength(0);
                }
            }

            public void close()
            {
                flush();
            }
        }, true);
    }
}
