/*
 * Extends the JCA 1.0 connection for descriptors that name a resource adapter class, a managed
 * connection factory class, or both. During superclass construction, the overridden
 * checkDeploymentDescriptor records which ones are present. The overridden factory initializers
 * then skip both factories when no managed factory is named. After super returns, the constructor
 * creates, configures and starts the resource adapter if one is named. A descriptor that names
 * neither is rejected.
 */
package com.bradetec.xqimpl.endpoint.container.jca;

import com.bradetec.xq.XQEndpointCreationException;
import com.bradetec.xq.XQLog;
import com.bradetec.xq.XQMessageFactory;
import com.bradetec.xq.adapter.XQResourceAdapter;
import com.bradetec.xqimpl.config.XQConnectionConfig;
import com.bradetec.xqimpl.config.XQConnectionTypeConfig;
import com.bradetec.xqimpl.config.XQEndpointConfig;
import com.bradetec.xqimpl.config.XQEndpointTypeConfig;
import com.bradetec.xqimpl.endpoint.container.Endpoint;

import java.net.URLClassLoader;

import javax.resource.spi.ConnectionManager;

public class JCAInterimConnection extends JCA1_0Connection
{
   private XQResourceAdapter m_resourceAdapter;
   
   // Set by checkDeploymentDescriptor() during superclass construction
   private boolean           m_hasManagedConnectionFactory;
   /**
    * Neither flag has an initializer, so the values set while the superclass constructors run are
    * not reset when this class's field initialization runs afterwards.
    */
   private boolean           m_hasResourceAdapter;
   
   public JCAInterimConnection(
      URLClassLoader          parentClassLoader,
      XQConnectionConfig      config, 
      XQConnectionTypeConfig  typeConfig,
      XQLog                   log,
      JCAConnectionManager    connectionManager,
      XQMessageFactory        messageFactory) throws XQEndpointCreationException
   {
      super(parentClassLoader, config, typeConfig, log, connectionManager, new JCAInterimDeploymentDescriptor(), messageFactory);
                    
      // Runs after both factories have been created, so the adapter is started last.
      initializeResourceAdapter();
   }
      
   public Endpoint createEndpoint(
      XQEndpointConfig           config,
      XQEndpointTypeConfig       typeConfig) throws XQEndpointCreationException
   {
      return new JCAInterimEndpoint(config, typeConfig, m_log, this, m_messageFactory, m_connectionManager);
   }
      
   public XQResourceAdapter getResourceAdapter()
   {
      return m_resourceAdapter;
   }
   
   protected final void initializeResourceAdapter() throws XQEndpointCreationException 
   {
      if (m_hasResourceAdapter)
      {      
         // The cast holds because the only constructor passes a JCAInterimDeploymentDescriptor,
         // which JCAConnection stores in m_deploymentDescriptor.
         JCAInterimDeploymentDescriptor dd =
            (JCAInterimDeploymentDescriptor)m_deploymentDescriptor;
         
         m_resourceAdapter = 
            (XQResourceAdapter)
               createBean(
                  dd.getResourceAdapterClassname(), 
                  dd.getResourceAdapterProperties(), 
                  XQResourceAdapter.class);
                        
         m_resourceAdapter.start();
      }
   }
   
   protected void initializeManagedConnectionFactory() throws XQEndpointCreationException
   {
      // With no managed factory named, both factories stay null, so the two factory getters return
      // null.
      if (m_hasManagedConnectionFactory)
      {      
         super.initializeManagedConnectionFactory();
      }
   }     
   
   protected void initializeConnectionFactory(ConnectionManager connectionManager) throws XQEndpointCreationException
   {
      if (m_hasManagedConnectionFactory)
      {
         super.initializeConnectionFactory(connectionManager);
      }
   }           
   
   protected void checkDeploymentDescriptor() throws XQEndpointCreationException
   {
      JCAInterimDeploymentDescriptor dd = 
         (JCAInterimDeploymentDescriptor)m_deploymentDescriptor;
      
      String resourceAdapterClass = dd.getResourceAdapterClassname();      
      // Computed before the base check because the catch block below depends on it.
      m_hasResourceAdapter = 
         !((resourceAdapterClass == null) || ("".equals(resourceAdapterClass.trim())));
      
      try
      {
         super.checkDeploymentDescriptor();
         m_hasManagedConnectionFactory = true;
      }
      catch (XQEndpointCreationException e)
      {
         // Only a managed factory named: the flag is set true. Only an adapter named: the
         // exception is swallowed and the flag stays false. Neither named: the error is raised.
         if (!m_hasResourceAdapter)
         {
            throw new XQEndpointCreationException(
               "Can't access / read / parse the specified Deployment " +
               "Descriptor.  This may be because the deployment descriptor " +
               "is malformed or that it is not at the location specified " +
               "in the ConnectionType."); 
         }
      }
   }
   
   public boolean hasResourceAdapter()
   {
      return m_hasResourceAdapter;
   }
}
