/*
 * Reads the interim descriptor layout, where managed connection factory and resource adapter
 * properties sit in separate wrapper elements and the resource adapter class is named directly
 * under the connector.
 */
package com.bradetec.xqimpl.endpoint.container.jca;

import com.bradetec.xqimpl.util.DOMUtils;

import org.w3c.dom.Element;

public class JCAInterimDeploymentDescriptor extends JCA1_0DeploymentDescriptor
{
   /* (non-Javadoc)
    * @see com.bradetec.xqimpl.endpoint.container.jca.JCA1_0DeploymentDescriptor#getManagedConnectionConnectionFactoryProperties()
    */
   public JCAConfigProperty[] getManagedConnectionConnectionFactoryProperties()
   {      
      // This gets the managedconnectionfactory-properties element
      Element mcfProperties = 
         DOMUtils.getElementByTagName(m_connector, "managedconnectionfactory-properties");

      // Searching only inside the wrapper keeps resource adapter config-property elements out,
      // which the inherited whole-document search would collect; a null wrapper yields an empty
      // array.
      return createPropertyArray(mcfProperties);
   }
   
   public String getResourceAdapterClassname()
   {
      return 
         DOMUtils.
            getFirstTextValueOfChild(m_connector, "resourceadapter-class");
   }
   
   public JCAConfigProperty[] getResourceAdapterProperties()
   {
      // This gets the resourceadapter-properties element
      Element raProperties = 
         DOMUtils.getElementByTagName(m_connector, "resourceadapter-properties");
      
      return createPropertyArray(raProperties);
   }
}
