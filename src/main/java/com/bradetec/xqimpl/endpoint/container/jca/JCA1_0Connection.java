/*
 * Builds a JCA 1.0 connection. The JCAConnection constructor first sets up the RAR class loader
 * and parses the deployment descriptor. This class then creates the descriptor's managed
 * connection factory as a configured bean, gives it the log writer, and asks it for a connection
 * factory bound to the connection manager. Each endpoint it creates receives this connection, the
 * message factory and the manager. The protected constructor lets a subclass supply its own
 * descriptor type; the public one uses the JCA 1.0 descriptor.
 */
package com.bradetec.xqimpl.endpoint.container.jca;

import com.bradetec.xq.XQEndpointCreationException;
import com.bradetec.xq.XQLog;
import com.bradetec.xq.XQMessageFactory;
import com.bradetec.xqimpl.config.XQConnectionConfig;
import com.bradetec.xqimpl.config.XQConnectionTypeConfig;
import com.bradetec.xqimpl.config.XQEndpointConfig;
import com.bradetec.xqimpl.config.XQEndpointTypeConfig;
import com.bradetec.xqimpl.endpoint.container.Endpoint;

import java.net.URLClassLoader;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ManagedConnectionFactory;

public class JCA1_0Connection extends JCAConnection
{
   private ManagedConnectionFactory m_managedConnectionFactory;
   private Object m_connectionFactory;
   
   protected JCA1_0Connection(
      URLClassLoader              parentClassLoader,
      XQConnectionConfig          config, 
      XQConnectionTypeConfig      typeConfig, 
      XQLog                       log,
      JCAConnectionManager        connectionManager,
      XQJCADeploymentDescriptor   deploymentDescriptor,
      XQMessageFactory            messageFactory) throws XQEndpointCreationException
   {
      super(parentClassLoader, config, typeConfig, log, connectionManager, deploymentDescriptor, messageFactory);
      // Runs after super() because createBean and the descriptor getters need m_classLoader and
      // m_deploymentDescriptor, which the superclass constructor fills.
      initConnection(connectionManager);      
   }
      
   private void initConnection(JCAConnectionManager connectionManager) throws XQEndpointCreationException 
   {      
      // The managed factory must exist before the connection factory, which is created from it.
      // Both calls are overridable, so a subclass can skip them.
      initializeManagedConnectionFactory();     
      initializeConnectionFactory(connectionManager);         
   }   
      
   public JCA1_0Connection(
      URLClassLoader          parentClassLoader,
      XQConnectionConfig      config, 
      XQConnectionTypeConfig  typeConfig,
      XQLog                   log,
      JCAConnectionManager    connectionManager,
      XQMessageFactory        messageFactory) throws XQEndpointCreationException
   {
      this(parentClassLoader, config, typeConfig, log, connectionManager, new JCA1_0DeploymentDescriptor(), messageFactory);
   }
      
   public Endpoint createEndpoint(
      XQEndpointConfig           config,
      XQEndpointTypeConfig       typeConfig) throws XQEndpointCreationException
   {
      return new JCA1_0Endpoint(config, typeConfig, m_log, this, m_messageFactory, m_connectionManager);
   }
         
   protected void initializeManagedConnectionFactory() throws XQEndpointCreationException
   {
      m_managedConnectionFactory = 
         (ManagedConnectionFactory)
            createBean(
               m_deploymentDescriptor.getManagedConnectionFactoryClass(), 
               m_deploymentDescriptor.getManagedConnectionConnectionFactoryProperties(), 
               ManagedConnectionFactory.class);
               
      try
      {            
         m_managedConnectionFactory.setLogWriter(m_log.getPrintWriter());
      }
      catch (ResourceException re)
      {
         // A failing setLogWriter is not fatal: the connection is still built, only without
         // adapter logging.
         m_log.logWarning(
            "The ResourceAdapter is failing when setting the log...No ResourceAdapter logging enabled");
         m_log.logWarning(re);
      }
   }   
   
   protected void initializeConnectionFactory(ConnectionManager connectionManager) throws XQEndpointCreationException
   {
      try
      {                  
         // The JCAConnectionManager is handed to the managed factory as its javax
         // ConnectionManager.
         m_connectionFactory = 
            m_managedConnectionFactory.createConnectionFactory(connectionManager);
      }
      catch (ResourceException re)
      {
         // Unlike the log writer failure, a failure here aborts construction.
         throw new XQEndpointCreationException(re);
      }
   }
      
   public Object getConnectionFactory()
   {
      return m_connectionFactory;
   }
   
   public ManagedConnectionFactory getManagedConnectionFactory()
   {
      return m_managedConnectionFactory;
   }
}
