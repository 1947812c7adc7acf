package com.bradetec.xqimpl.endpoint.container.jca;

import com.bradetec.xqimpl.util.DOMUtils;

import org.w3c.dom.Element;

/**
 * One config-property entry of a deployment descriptor. Name, type and value are each looked up by
 * element name, independent of their order.
 */
public class JCAConfigProperty
{
   private String m_name;
   private String m_type;
   private String m_value;
   
   public JCAConfigProperty(Element property)
   {
      // NOTE: many app servers don't enforce the required order of 
      // the contained elements.  Depend on them as little as possible.
      m_name  = DOMUtils.getFirstTextValueOfChild(property, "config-property-name");
      // createBean skips a property whose value is null and uses the type to choose the setter.
      m_type  = DOMUtils.getFirstTextValueOfChild(property, "config-property-type");
      m_value = DOMUtils.getFirstTextValueOfChild(property, "config-property-value");
   }
   
   public String getName()
   {
      return m_name;
   }
   
   public String getType()
   {
      return m_type;
   }
   
   public String getValue()
   {
      return m_value;
   }
}
