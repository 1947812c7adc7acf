package com.bradetec.xqimpl.config;

import com.bradetec.mf.common.IComponentContext;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Holds the container's configuration, read from one local XML file:
 * <pre>
 * &lt;container name="..." globalRME="..."&gt;
 *   &lt;connectionType name="..." specVersion="JCA Interim" rar="..." descriptor="..."/&gt;
 *   &lt;connection name="..." url="tcp://localhost:61616"/&gt;
 *   &lt;endpoint name="..."&gt;&lt;param name="destination"&gt;...&lt;/param&gt;&lt;/endpoint&gt;
 *   &lt;service name="..." class="..." entry="..." exit="..." fault="..."&gt;...&lt;/service&gt;
 *   &lt;process name="..." definition="..." entry="..." wsdl="..."/&gt;
 * &lt;/container&gt;
 * </pre>
 * The service InternalStep.Terminate, a TerminateStepService that consumes each message, is
 * there without being configured: it is the service of the terminate steps of processes; so is
 * the endpoint dev.Run on the queue dev.Run, where a test container's run service listens, and
 * in a test container the service InternalStep.InvokeStep, which runs the terminate steps of
 * runs.
 */
public class XQConfigManager implements IXQConfigManager, IComponentContext
{
    private static XQConfigManager s_instance;

    private final Element m_root;
    private final String m_containerName;
    private final XQGlobalConfig m_globalConfig;
    private final Map<String,Map<String,XQConfiguration>> m_objects = new LinkedHashMap<String,Map<String,XQConfiguration>>();

    private XQConfigManager(File file) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element root = factory.newDocumentBuilder().parse(file).getDocumentElement();
        m_root = root;
        m_containerName = root.getAttribute("name");
        m_globalConfig = new XQGlobalConfig(root.getAttribute("globalRME"));
        for (String type : new String[] { "connectionType", "connection", "endpoint", "service", "process" })
        {
            m_objects.put(type, new LinkedHashMap<String,XQConfiguration>());
        }
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element)
            {
                Element e = (Element)n;
                String type = e.getLocalName();
                XQConfiguration config;
                if ("connectionType".equals(type))
                {
                    config = new XQConnectionTypeConfig(e);
                }
                else if ("connection".equals(type))
                {
                    config = new XQConnectionConfig(e);
                }
                else if ("endpoint".equals(type))
                {
                    config = new XQEndpointConfig(e);
                }
                else if ("service".equals(type))
                {
                    config = new XQServiceConfig(e);
                }
                else if ("process".equals(type))
                {
                    config = new XQProcessConfig(e);
                }
                else
                {
                    throw new XQConfigurationException("Unknown configuration element <" + type + ">");
                }
                m_objects.get(type).put(config.getName(), config);
            }
        }
        if (!contains("dev.Run", "endpoint"))
        {
            Element run = root.getOwnerDocument().createElement("endpoint");
            run.setAttribute("name", "dev.Run");
            Element destination = (Element)run.appendChild(root.getOwnerDocument().createElement("param"));
            destination.setAttribute("name", "destination");
            destination.setTextContent("dev.Run");
            m_objects.get("endpoint").put("dev.Run", new XQEndpointConfig(run));
        }
        if (!contains("InternalStep.Terminate", "service"))
        {
            Element terminate = root.getOwnerDocument().createElement("service");
            terminate.setAttribute("name", "InternalStep.Terminate");
            terminate.setAttribute("class", "com.bradetec.xqimpl.service.TerminateStepService");
            Element sink = (Element)terminate.appendChild(root.getOwnerDocument().createElement("param"));
            sink.setAttribute("name", "MessageSink");
            sink.setTextContent("true");
            m_objects.get("service").put("InternalStep.Terminate", new XQServiceConfig(terminate));
        }
        if (Boolean.parseBoolean(root.getAttribute("testContainer")) && !contains("InternalStep.InvokeStep", "service"))
        {
            Element invoke = root.getOwnerDocument().createElement("service");
            invoke.setAttribute("name", "InternalStep.InvokeStep");
            invoke.setAttribute("class", "com.bradetec.esb.itinerary.model.InvokeStepService");
            m_objects.get("service").put("InternalStep.InvokeStep", new XQServiceConfig(invoke));
        }
    }

    /**
     * @param type "connection", "endpoint", "service" or "process"
     * @return whether the configuration has an object of that type and name
     */
    public boolean contains(String name, String type)
    {
        return m_objects.get(type).containsKey(name);
    }

    /**
     * @param configFile the configuration file to read and make the current configuration, or
     *                   null for the current one
     * @return the current configuration, or null when none was read
     * @throws IllegalArgumentException when the file cannot be read
     */
    public static synchronized XQConfigManager getInstance(String configFile)
    {
        if (configFile != null)
        {
            try
            {
                s_instance = new XQConfigManager(new File(configFile));
            }
            catch (Exception e)
            {
                throw new IllegalArgumentException("Cannot read the configuration " + configFile + ": " + e.getMessage(), e);
            }
        }
        return s_instance;
    }

    /**
     * @return the context of the container, which is its configuration
     */
    public IComponentContext getComponentContext()
    {
        return this;
    }

    public String getContainerName()
    {
        return m_containerName;
    }

    /**
     * @return an attribute of the root element, or null when it is not set
     */
    public String getAttribute(String name)
    {
        return m_root.hasAttribute(name) ? m_root.getAttribute(name) : null;
    }

    XQGlobalConfig getGlobalConfig()
    {
        return m_globalConfig;
    }

    /**
     * @param type "connectionType", "connection", "endpoint", "service" or "process"
     */
    public Object lookup(String name, String type) throws XQConfigurationException
    {
        Map<String,XQConfiguration> objects = m_objects.get(type);
        XQConfiguration config = objects == null ? null : objects.get(name);
        if (config == null)
        {
            throw new XQConfigurationException("No " + type + " named " + name + " in the configuration");
        }
        return config;
    }

    public XQEndpointConfig lookupEndpointConfig(String name) throws XQConfigurationException
    {
        return (XQEndpointConfig)lookup(name, "endpoint");
    }

    public XQServiceConfig lookupServiceConfig(String name) throws XQConfigurationException
    {
        return (XQServiceConfig)lookup(name, "service");
    }

    public XQProcessConfig lookupProcessConfig(String name) throws XQConfigurationException
    {
        return (XQProcessConfig)lookup(name, "process");
    }

    /**
     * @return the objects of one type, in the order of the file
     */
    public List<XQConfiguration> getConfigs(String type)
    {
        return new ArrayList<XQConfiguration>(m_objects.get(type).values());
    }

    public XQConnectionTypeConfig lookupConnectionTypeConfig(String name) throws XQConfigurationException
    {
        return (XQConnectionTypeConfig)lookup(name, "connectionType");
    }

    public XQConnectionConfig lookupConnectionConfig(String name) throws XQConfigurationException
    {
        return (XQConnectionConfig)lookup(name, "connection");
    }

    public String getResolvedConnectionURLs(String connectionConfigName) throws XQConfigurationException
    {
        return lookupConnectionConfig(connectionConfigName).getURL();
    }

    /**
     * Looks the name up in the JNDI context that the system properties set.
     */
    public Object lookupJNDIEntry(String name) throws XQConfigurationException
    {
        try
        {
            return new InitialContext().lookup(name);
        }
        catch (NamingException e)
        {
            throw new XQConfigurationException("Cannot look up " + name + " in JNDI", e);
        }
    }
}
