package com.bradetec.xqimpl.endpoint.container.jca;

import com.bradetec.xq.XQEndpointCreationException;
import com.bradetec.xq.XQLog;
import com.bradetec.xq.XQMessageFactory;
import com.bradetec.xqimpl.config.XQEndpointConfig;
import com.bradetec.xqimpl.config.XQEndpointTypeConfig;

/**
 * Endpoint backed by a JCA1_0Connection. JCAInterimConnection extends that class, so an interim
 * connection is accepted here as well.
 */
public class JCA1_0Endpoint extends JCABaseEndpoint
{     
   /**
    * Constructs a new <code>Endpoint</code> from the specified
    * arguments
    * 
    * @param config An <code>EndpointConfig</code> containing the
    *               endpoint configuration data for this endpoint.
    * 
    * @param typeConfig The <code>EndpointTypeConfig</code> for this
    *                this endpoint
    *                
    * @param log The <code>XQLog</code> instance to use for this
    *            endpoint
    *      
    * @throws XQEndpointCreationException
    */ 
   public JCA1_0Endpoint(
      XQEndpointConfig        config, 
      XQEndpointTypeConfig    typeConfig, 
      XQLog                   log, 
      JCA1_0Connection        connection,
      XQMessageFactory        messageFactory,
      JCAConnectionManager    connectionManager) throws XQEndpointCreationException
   {
      super(config, typeConfig, log, connection, messageFactory, connectionManager);
   }
   
   /* (non-Javadoc)
    * @see com.bradetec.xqimpl.endpoint.container.jca.JCABaseEndpoint#isJMS()
    */
   public boolean isJMS()
   {
      // Reports this endpoint as non-JMS.
      return false;
   }

   public boolean isInListener()
   {
      // Reports this endpoint as not being an inbound listener.
      return false;
   }
}
