package com.bradetec.xqimpl.endpoint.container.jca;

import com.bradetec.xqimpl.util.DOMUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a JCA 1.0 connector descriptor. The root element is kept as m_connector, and every lookup
 * is made relative to it.
 */
public class JCA1_0DeploymentDescriptor implements XQJCADeploymentDescriptor
{   
   protected Element      m_connector;
   
   /**
    * Sets the underlying <code>org.w3c.dom.document</code> that this
    * JCADeploymentDescriptor should represent.
    * 
    * <p>
    * When a document is passed to a deployment descriptor, it is expected
    * that the deployment descriptor will normalize the document by calling:
    * <pre>
    *    <code>Document.normalize();</code>
    * </pre>
    *
    * @param document The <code>org.w3c.dom.document</code> that represents this
    *                 deployment descriptor.
    */
   public void initFromXML(Document document)
   {
      // Merges adjacent text nodes, so the text lookups below see each value as a whole.
      document.normalize();
      // Must be called before any getter, or m_connector is still null.
      m_connector = document.getDocumentElement();
   }   
      
   /* (non-Javadoc)
    * @see com.bradetec.xqimpl.endpoint.container.jca.XQJCADeploymentDescriptor#getManagedConnectionFactoryClass()
    */
   public String getManagedConnectionFactoryClass()
   {
      return
         DOMUtils.
            getFirstTextValueOfChild(m_connector, 
                                     "managedconnectionfactory-class");
   }
   
   /* (non-Javadoc)
    * @see com.bradetec.xqimpl.endpoint.container.jca.XQJCADeploymentDescriptor#getManagedConnectionConnectionFactoryProperties()
    */
   public JCAConfigProperty [] getManagedConnectionConnectionFactoryProperties()
   {
      // Reads every config-property under the whole connector element, not only those in one
      // section.
      return createPropertyArray(m_connector);
   }
   
   public String getTransactionSupport()
   {
      return 
         DOMUtils.
            getFirstTextValueOfChild(m_connector, 
                                     "transaction-support");
   }
   
   /**
    * Returns an empty array for a null parent, so callers can loop over the result without a null
    * check. getElementsByTagName matches descendants at any depth, in document order.
    */
   protected JCAConfigProperty[] createPropertyArray(Element parent)
   {
      if (parent == null)
      {
         return new JCAConfigProperty[0];
      }
      NodeList propList = parent.getElementsByTagName("config-property");
      int length = propList.getLength();
      
      JCAConfigProperty[] props = new JCAConfigProperty[length];
      for (int i=0; i<length; i++)
      {
         props[i] = new JCAConfigProperty((Element)propList.item(i));
      }
      return props;
   }
}
