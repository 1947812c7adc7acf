/*
 * Stand-in for a resource adapter of outside code, which the container connects to through a RAR:
 * a file adapter. Each subscription polls its directory and delivers each file that appears there
 * to a listener of the subscription, then deletes it; a file that cannot be delivered is renamed
 * to end in .failed.
 */
package fileadapter;

import com.bradetec.xq.adapter.XQMessageListenerFactory;
import com.bradetec.xq.adapter.XQResourceAdapter;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileResourceAdapter implements XQResourceAdapter
{
    private final Map<XQMessageListenerFactory,Thread> m_pollers = new ConcurrentHashMap<XQMessageListenerFactory,Thread>();

    public void start()
    {
    }

    /**
     * @param spec "directory": the directory to poll
     */
    public void subscribe(final XQMessageListenerFactory factory, Map spec)
    {
        final File directory = new File((String)spec.get("directory"));
        Thread poller = new Thread("file adapter " + directory)
        {
            public void run()
            {
                while (!isInterrupted())
                {
                    File[] files = directory.listFiles(file -> file.isFile() && !file.getName().endsWith(".failed") && !file.getName().endsWith(".part"));
                    if (files != null)
                    {
                        Arrays.sort(files);
                        for (File file : files)
                        {
                            deliver(factory, file);
                        }
                    }
                    try
                    {
                        Thread.sleep(200);
                    }
                    catch (InterruptedException e)
                    {
                        return;
                    }
                }
            }
        };
        poller.setDaemon(true);
        m_pollers.put(factory, poller);
        poller.start();
    }

    private static void deliver(XQMessageListenerFactory factory, File file)
    {
        try
        {
            factory.createListener().onMessage(file, null);
            file.delete();
        }
        catch (Exception e)
        {
            file.renameTo(new File(file.getPath() + ".failed"));
        }
    }

    public void unsubscribe(XQMessageListenerFactory factory, Map spec)
    {
        Thread poller = m_pollers.remove(factory);
        if (poller != null)
        {
            poller.interrupt();
        }
    }
}
