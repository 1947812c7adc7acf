package com.bradetec.xqimpl.service;

import com.bradetec.xq.XQLog;
import com.bradetec.xqimpl.config.XQConfigManager;
import com.bradetec.xqimpl.config.XQConfiguration;
import com.bradetec.xqimpl.config.XQServiceConfig;
import com.bradetec.xqimpl.endpoint.container.Endpoint;
import com.bradetec.xqimpl.endpoint.container.EndpointManager;
import com.bradetec.xqimpl.util.log.XQLogImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The bus container. It reads its configuration, connects to the broker, creates the services
 * of the configuration and listens on their entry endpoints.
 * <pre>
 * java com.bradetec.xqimpl.service.XQContainer &lt;configuration file&gt;
 * </pre>
 */
public class XQContainer
{
    private static final XQLog s_log = XQLogImpl.getInstance();

    private final String m_name;
    private final List<ServiceMessageHandler> m_services = new ArrayList<ServiceMessageHandler>();

    private XQContainer(String name)
    {
        m_name = name;
    }

    public static void main(String[] args) throws Exception
    {
        if (args.length != 1)
        {
            System.err.println("usage: XQContainer <configuration file>");
            System.exit(2);
        }
        XQContainer container = start(args[0]);
        Runtime.getRuntime().addShutdownHook(new Thread(container::stop));
        Thread.currentThread().join();
    }

    /**
     * Reads the configuration file, then creates and starts each service of it.
     */
    public static XQContainer start(String configFile) throws Exception
    {
        XQConfigManager config = XQConfigManager.getInstance(configFile);
        XQContainer container = new XQContainer(config.getContainerName());
        try
        {
            for (XQConfiguration c : config.getConfigs("service"))
            {
                ServiceMessageHandler service = new ServiceMessageHandler((XQServiceConfig)c);
                container.m_services.add(service);
                ((Endpoint)EndpointManager.getInstance().getEndpoint(service.getEntryEndpoint())).setMessageListener(service.getName(), service, new HashMap<String,Object>());
            }
        }
        catch (Exception e)
        {
            container.stop();
            throw e;
        }
        s_log.logInformation("Container " + container.m_name + " started with " + container.m_services.size() + " services");
        return container;
    }

    /**
     * Stops the listeners, destroys the services and closes the connections.
     */
    public synchronized void stop()
    {
        for (ServiceMessageHandler service : m_services)
        {
            try
            {
                ((Endpoint)EndpointManager.getInstance().getEndpoint(service.getEntryEndpoint())).stopMessageListener(service.getName());
            }
            catch (Exception e)
            {
                s_log.logDebug(e);
            }
            service.destroy();
        }
        m_services.clear();
        EndpointManager.getInstance().destroy();
        s_log.logInformation("Container " + m_name + " stopped");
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
