/*
 * Reads the configuration, builds the container's services and processes, and tears them down
 * again. start creates the process engine, then a ServiceMessageHandler for each service
 * configuration that names a class, registering it by name and listening on its entry endpoint. On
 * a test container it adds RunService, then deploys the processes and listens on their entry
 * endpoints. stop undoes these steps, listeners first. The static engine and the configuration
 * singleton are what other classes read through getProcessEngine, getXQContainerName,
 * isTestContainer and isCacheEnabled, so those give null or false until start has run.
 */
package com.bradetec.xqimpl.service;

import com.bradetec.esb.itinerary.engine.ItineraryEngine;
import com.bradetec.xq.XQLog;
import com.bradetec.xqimpl.config.XQConfigManager;
import com.bradetec.xqimpl.config.XQConfiguration;
import com.bradetec.xqimpl.config.XQProcessConfig;
import com.bradetec.xqimpl.config.XQServiceConfig;
import com.bradetec.xqimpl.endpoint.container.Endpoint;
import com.bradetec.xqimpl.endpoint.container.EndpointManager;
import com.bradetec.xqimpl.endpoint.container.QOSCallback;
import com.bradetec.xqimpl.service.run.Constants;
import com.bradetec.xqimpl.service.run.RunService;
import com.bradetec.xqimpl.util.log.XQLogImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The bus container. It reads its configuration, connects to the broker, creates the services
 * of the configuration and deploys its processes, and listens on their entry endpoints; a test
 * container also runs the run service.
 * <pre>
 * java com.bradetec.xqimpl.service.XQContainer &lt;configuration file&gt;
 * </pre>
 */
public class XQContainer
{
    private static final XQLog s_log = XQLogImpl.getInstance();

    /**
     * Volatile because start and stop set it on one thread while listener threads read it through
     * getProcessEngine; stop sets it back to null.
     */
    private static volatile ItineraryEngine s_processEngine;

    private final String m_name;
    /**
     * Kept in configuration order, so stop destroys the services in the order start created them.
     */
    private final List<ServiceMessageHandler> m_services = new ArrayList<ServiceMessageHandler>();
    /**
     * Holds only the processes given a listener, so stop knows which entry endpoints to stop.
     */
    private final List<XQProcessConfig> m_processes = new ArrayList<XQProcessConfig>();

    private XQContainer(String name)
    {
        m_name = name;
    }

    public static void main(String[] args) throws Exception
    {
        // Any number of arguments other than one ends the JVM with status 2 before anything
        // starts.
        if (args.length != 1)
        {
            System.err.println("usage: XQContainer <configuration file>");
            System.exit(2);
        }
        XQContainer container = start(args[0]);
        // The hook calls stop at JVM exit; stop is synchronized and empties its lists, so an
        // explicit stop followed by the hook does not stop or destroy anything twice.
        Runtime.getRuntime().addShutdownHook(new Thread(container::stop));
        // The main thread waits on itself and so never returns; the container keeps working on its
        // listener threads until the JVM shuts down.
        Thread.currentThread().join();
    }

    /**
     * Reads the configuration file, then creates and starts each service of it and deploys and
     * starts each process, in the order of the file.
     */
    public static XQContainer start(String configFile) throws Exception
    {
        // The other methods here call getInstance(null) and treat a null result as no
        // configuration.
        XQConfigManager config = XQConfigManager.getInstance(configFile);
        XQContainer container = new XQContainer(config.getContainerName());
        try
        {
            // Created before any listener is set, so a message arriving while start is still
            // running finds an engine.
            s_processEngine = new ItineraryEngine();
            for (XQConfiguration c : config.getConfigs("service"))
            {
                // A service configuration without a class name gets no handler, no registry entry
                // and no listener.
                if (((XQServiceConfig)c).getClassName() == null)
                {
                    continue;
                }
                ServiceMessageHandler service = new ServiceMessageHandler((XQServiceConfig)c);
                // Added before it is registered or listened on, so if a later step throws, the
                // stop in the catch still destroys it.
                container.m_services.add(service);
                XQRegistry.instance().registerService(service.getName(), service);
                // A service without an entry endpoint is still registered, so RunService can look
                // it up by name.
                if (service.getEntryEndpoint() != null)
                {
                    ((Endpoint)EndpointManager.getInstance().getEndpoint(service.getEntryEndpoint())).setMessageListener(service.getName(), service, new HashMap<String,Object>());
                }
            }
            // The run listener starts after every service is registered, so a test message can
            // name any of them.
            if (isTestContainer())
            {
                ((Endpoint)EndpointManager.getInstance().getEndpoint(Constants.ESB_RUN_SERVICE_NAME)).setMessageListener(Constants.ESB_RUN_SERVICE_NAME, new RunService(), new HashMap<String,Object>());
            }
            for (XQConfiguration c : config.getConfigs("process"))
            {
                XQProcessConfig process = (XQProcessConfig)c;
                // Deployment and listening are independent: a process can be deployed without an
                // entry listener, or the reverse.
                if (process.getDefinition() != null)
                {
                    s_processEngine.deploy(process);
                }
                if (process.getEntryEndpoint() != null)
                {
                    container.m_processes.add(process);
                    ((Endpoint)EndpointManager.getInstance().getEndpoint(process.getEntryEndpoint())).setMessageListener(process.getName(), new ProcessEntryListener(process.getName()), new HashMap<String,Object>());
                }
            }
        }
        catch (Exception e)
        {
            // Undoes a partial start before rethrowing; stopListener swallows failures for
            // listeners that were never set.
            container.stop();
            throw e;
        }
        // The process count covers every process configuration, including those that got no entry
        // listener.
        s_log.logInformation("Container " + container.m_name + " started with " + container.m_services.size() + " services and " + config.getConfigs("process").size() + " processes");
        return container;
    }

    /**
     * Stops the listeners, destroys the services and closes the connections.
     */
    public synchronized void stop()
    {
        // Listeners stop before services are destroyed and the engine is dropped, so no new
        // message reaches a destroyed service.
        for (XQProcessConfig process : m_processes)
        {
            stopListener(process.getEntryEndpoint(), process.getName());
        }
        if (isTestContainer())
        {
            stopListener(Constants.ESB_RUN_SERVICE_NAME, Constants.ESB_RUN_SERVICE_NAME);
        }
        m_processes.clear();
        for (ServiceMessageHandler service : m_services)
        {
            if (service.getEntryEndpoint() != null)
            {
                stopListener(service.getEntryEndpoint(), service.getName());
            }
            XQRegistry.instance().unregisterService(service.getName());
            service.destroy();
        }
        m_services.clear();
        // Null on a second stop, which then skips the cache shutdown.
        if (s_processEngine != null)
        {
            s_processEngine.getCacheManager().shutdown();
        }
        s_processEngine = null;
        EndpointManager.getInstance().destroy();
        s_log.logInformation("Container " + m_name + " stopped");
    }

    /**
     * Failures are logged only at debug level, so one endpoint that cannot be stopped does not
     * halt the rest of stop.
     */
    private static void stopListener(String endpoint, String name)
    {
        try
        {
            ((Endpoint)EndpointManager.getInstance().getEndpoint(endpoint)).stopMessageListener(name);
        }
        catch (Exception e)
        {
            s_log.logDebug(e);
        }
    }

    /**
     * @return the engine that runs the processes of the started container, or null
     */
    public static ItineraryEngine getProcessEngine()
    {
        return s_processEngine;
    }

    public static String getXQContainerName()
    {
        XQConfigManager config = XQConfigManager.getInstance(null);
        return config == null ? null : config.getContainerName();
    }

    /**
     * @return whether the configuration's root element sets testContainer="true": the container
     *         then runs the test messages of runs that arrive at its endpoint dev.Run
     */
    public static boolean isTestContainer()
    {
        XQConfigManager config = XQConfigManager.getInstance(null);
        // Boolean.parseBoolean is true only for "true" in any case; a missing attribute or any
        // other value gives false.
        return config != null && Boolean.parseBoolean(config.getAttribute("testContainer"));
    }

    /**
     * Starts the process with each message that arrives at its entry endpoint.
     */
    private static class ProcessEntryListener implements IXQMessageListener
    {
        private final String m_processName;

        ProcessEntryListener(String processName)
        {
            m_processName = processName;
        }

        public String getQoS()
        {
            return XQServiceConstants.BEST_EFFORT;
        }

        public void onMessage(XQMessageInternal message, QOSCallback callback)
        {
            try
            {
                // A RuntimeException is logged and the message is still acknowledged below.
                s_processEngine.startProcess(m_processName, null, message);
            }
            catch (RuntimeException e)
            {
                s_log.logError("Process " + m_processName + " failed: " + e);
            }
            callback.acknowledge();
        }
    }

    /**
     * @return whether the configuration's root element sets cacheEnabled="true"
     */
    public static boolean isCacheEnabled()
    {
        XQConfigManager config = XQConfigManager.getInstance(null);
        return config != null && Boolean.parseBoolean(config.getAttribute("cacheEnabled"));
    }
}
