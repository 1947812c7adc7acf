/*
 * Chooses and builds the JCA connection class for an endpoint. createConnection resolves the
 * endpoint's connection name to a connection config, then that config's type name to a connection
 * type config, and reads the type's JCA deployment. The deployment's spec version string selects a
 * JCA 1.0 or an interim connection. Both are built with the parent class loader, log and message
 * factory held here.
 */
package com.bradetec.xqimpl.endpoint.container.jca;

import com.bradetec.xq.XQEndpointCreationException;
import com.bradetec.xq.XQLog;
import com.bradetec.xq.XQMessageFactory;
import com.bradetec.xqimpl.config.XQConfigManager;
import com.bradetec.xqimpl.config.XQConfigurationException;
import com.bradetec.xqimpl.config.XQConnectionConfig;
import com.bradetec.xqimpl.config.XQConnectionTypeConfig;
import com.bradetec.xqimpl.config.XQEndpointConfig;
import com.bradetec.xqimpl.config.XQJCADeploymentHelper;

import java.net.URLClassLoader;

public class JCAConnectionFactory
{
   private URLClassLoader           m_parentClassLoader;
   private XQLog                    m_log;
   private XQMessageFactory         m_messageFactory;
   
   public JCAConnectionFactory(
      URLClassLoader parentClassLoader,
      XQLog log, 
      XQMessageFactory   messageFactory)
   {
      m_parentClassLoader = parentClassLoader;
      m_log               = log;
      m_messageFactory    = messageFactory;
   }
   
   public JCAConnection createConnection(
      XQEndpointConfig     config,
      JCAConnectionManager connectionManager) throws XQEndpointCreationException
   {
      try
      {
         // The config manager is fetched on each call rather than kept in a field.
         XQConfigManager configManager = 
            XQConfigManager.getInstance(null);
         
         XQConnectionConfig  connectionConfig = 
            lookupConnection(
               configManager, 
               config);
   
         XQConnectionTypeConfig typeConfig =
            lookupConnectionType(
               configManager, 
               connectionConfig);
         
         XQJCADeploymentHelper jcaDeployment = 
            typeConfig.getJCADeployment();
         
         // Checked here as well as in JCAConnection, so a missing deployment fails before
         // getSpecVersion is called on it.
         if (jcaDeployment == null)
         {
            throw new 
               XQEndpointCreationException(
                  "Bad connection configuration: "); 
         }
         
         String specVersion =
            jcaDeployment.getSpecVersion();         
         
         // Version strings are matched exactly and case-sensitively: "JCA 1.0" selects this
         // branch, while "jca 1.0" or "JCA 1.0 " falls through to the unsupported branch.
         if (specVersion.equals("JCA 1.0"))
         {
            return 
               new JCA1_0Connection(
                  m_parentClassLoader,
                  connectionConfig, 
                  typeConfig, 
                  m_log, 
                  connectionManager,
                  m_messageFactory);
         }
         else if (specVersion.equals("JCA Interim"))
         {
            // JCAInterimConnection extends JCA1_0Connection, so it is also returned as a
            // JCAConnection.
            return 
               new JCAInterimConnection(
                  m_parentClassLoader,
                  connectionConfig, 
                  typeConfig, 
                  m_log, 
                  connectionManager,
                  m_messageFactory);
         }
         else
         {
            // Each supported version needs its own branch above; any other string ends here.
            throw new 
               XQEndpointCreationException(
                  "Unsupported JCA Specification Version: "); 
         }      
      }
      catch (XQConfigurationException ne)
      {
         // expose correct exception type
         throw new XQEndpointCreationException(
            "Bad connection configuration: ", 
            ne);
      }
   }

   /**
    * Lookup failures here throw XQConfigurationException, which createConnection turns into
    * XQEndpointCreationException.
    */
   private XQConnectionTypeConfig lookupConnectionType(
      XQConfigManager   configManager,
      XQConnectionConfig connectionConfig) throws XQConfigurationException
   {
      return 
         configManager.lookupConnectionTypeConfig(
            connectionConfig.getConnectionTypeName());
   }
   
   private XQConnectionConfig lookupConnection(
      XQConfigManager   configManager,
      XQEndpointConfig  config) throws XQConfigurationException
   {
      return 
         configManager.lookupConnectionConfig(
            config.getConnectionName());      
   }      
}
