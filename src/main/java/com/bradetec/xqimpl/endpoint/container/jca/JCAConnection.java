/*
 * Provides the shared setup for JCA-based connections. The constructor stores the parent class
 * loader, log, message factory and connection manager. It then validates the connection type's JCA
 * deployment, builds a class loader over the root of the RAR archive, and parses the deployment
 * descriptor found through that loader into the object the caller supplies. Last, it checks that
 * the descriptor names a managed connection factory class. Subclasses then call createBean to
 * instantiate adapter classes from that loader and fill them through JavaBean setters, where
 * configured connection parameters override the descriptor's values.
 */
package com.bradetec.xqimpl.endpoint.container.jca;

import com.bradetec.xq.XQEndpointCreationException;
import com.bradetec.xq.XQLog;
import com.bradetec.xq.XQMessageFactory;
import com.bradetec.xq.adapter.XQConnection;
import com.bradetec.xqimpl.config.XQConnectionConfig;
import com.bradetec.xqimpl.config.XQConnectionTypeConfig;
import com.bradetec.xqimpl.config.XQEndpointConfig;
import com.bradetec.xqimpl.config.XQEndpointTypeConfig;
import com.bradetec.xqimpl.config.XQJCADeploymentHelper;
import com.bradetec.xqimpl.endpoint.container.ConnectionCfg;
import com.bradetec.xqimpl.endpoint.container.Endpoint;
import com.bradetec.xqimpl.util.DOMUtils;
import com.bradetec.xqimpl.util.EndpointConstants;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import javax.resource.spi.ManagedConnectionFactory;

public abstract class JCAConnection extends ConnectionCfg implements XQConnection
{
   protected XQLog                       m_log;

   private URLClassLoader                m_parentClassLoader;
   /**
    * Null until initializeClassLoader runs; createBean and initializeDeploymentDescriptor both
    * load through it.
    */
   protected ClassLoader                 m_classLoader;
   protected XQJCADeploymentDescriptor   m_deploymentDescriptor;
   protected XQMessageFactory            m_messageFactory;
   protected JCAConnectionManager        m_connectionManager;
   
   protected JCAConnection(
      URLClassLoader                parentClassLoader,
      XQConnectionConfig            config, 
      XQConnectionTypeConfig        typeConfig, 
      XQLog                         log,
      JCAConnectionManager          connectionManager,
      XQJCADeploymentDescriptor     deploymentDescriptor,
      XQMessageFactory              messageFactory) throws XQEndpointCreationException  
   {
      super(config, typeConfig);
      
      m_parentClassLoader = parentClassLoader;
      m_log               = log;
      m_messageFactory    = messageFactory;
      m_connectionManager = connectionManager;
      
      // Runs inside the constructor, so a subclass override of checkDeploymentDescriptor executes
      // before that subclass's own constructor body.
      initJCAConnection(deploymentDescriptor);
   }
   
   private void initJCAConnection(XQJCADeploymentDescriptor deploymentDescriptor) throws XQEndpointCreationException
   {       
      XQJCADeploymentHelper deployment = 
         m_typeConfig.getJCADeployment();
      
      // Runs first so that the descriptor location and RAR URI used below are known to be
      // non-blank.
      checkDeployment(deployment);
      // The class loader must exist before the descriptor is read, because the descriptor is
      // fetched as a resource through it.
      initializeClassLoader(deployment.getRARFileURI());            
      initializeDeploymentDescriptor(deployment.getDDLocation(), deploymentDescriptor);
      // Runs last because it reads the parsed descriptor; JCAInterimConnection overrides it.
      checkDeploymentDescriptor();  
   }   

   public XQJCADeploymentDescriptor getDeploymentDescriptor()
   {
      return m_deploymentDescriptor;
   }
   
   public abstract Object getConnectionFactory();
   
   public abstract Endpoint createEndpoint(
                                             XQEndpointConfig           config,
                                             XQEndpointTypeConfig       typeConfig) throws XQEndpointCreationException;

   /**
    * Package-private, so only classes in this package can call or implement it.
    */
   abstract ManagedConnectionFactory getManagedConnectionFactory();
   
   public ClassLoader getClassLoader()
   {
      return m_classLoader;
   }
   
   protected final void initializeClassLoader(String uri) throws XQEndpointCreationException
   {      
     // A RAR URI u becomes the jar URL "jar:" + u + "!/", which points at the archive's root.
     StringBuilder address = new StringBuilder("jar:");
     address.append(uri);
     address.append("!/");
     
     try
     {            
        m_classLoader = 
           new RARURLClassLoader(
                            new URL(address.toString()), 
                            m_parentClassLoader);        
     }
     catch (Exception e)
     {
        // Any failure, including a malformed URL, is reported as a creation error.
        throw new XQEndpointCreationException(
           "Can't access the specified RAR file.  This may be because the " +
           "RAR file was not at the location specified in the ConnectionType.", 
           e);
     }
   }
   
   protected void setBeanProperty(
      String       name, 
      Object       bean, 
      String       value, 
      String       type) throws Exception  
   {
      // A name is needed because the setter name is built from its first character.
      if (name == null || name.length() == 0)
      {
          throw new IllegalArgumentException("Appropriate setter method not found in the specified property: ");
      }     
      
      // Get classes associated with provided type
      Class[] typeClasses = EndpointConstants.NameToClassMap(type);
     
      // When the constant map does not know the type, the type is taken as a class name and loaded
      // with Class.forName, which resolves through this class's defining loader rather than
      // m_classLoader.
      if (typeClasses == null)
      {
         // Not a primitive type; 
         // create a single Type array containing user provided class
         typeClasses = new Class[1];
     
         typeClasses[0] = Class.forName(type);
      }
      
      // Setup objects to represent the Object forms of the given types and values
      Object valueObj = EndpointConstants.StringToObject(value, typeClasses[0]);
      
      // Create a setter method "Java Bean style" based on the provided property name
      char   first        = Character.toUpperCase(name.charAt(0));
      // For name "port" this gives "setPort"; only the first character is upper-cased.
      String setterName = "set" + first + name.substring(1);
          
      // Introspect the target object
      BeanInfo beanInfo = Introspector.getBeanInfo((bean instanceof Class) ? (Class)bean : bean.getClass());
      
      // Method descriptors from getBeanInfo include public methods inherited from superclasses.
      MethodDescriptor[] methodDescriptors = beanInfo.getMethodDescriptors();

      // Finds the specified setter method, if it exists.  
      Method method = findSetterMethod(bean, setterName, typeClasses, methodDescriptors);
      
      if (method != null)
      {
         // Passes the converted value as the single argument. An exception from the setter arrives
         // wrapped in InvocationTargetException and propagates to createBean.
         method.invoke(bean, valueObj);
      }
   }
   
   /** Finds the specified setter method, if it exists. */
   private Method findSetterMethod(Object bean, String setterName, Class[] typeClasses,
         MethodDescriptor[] methodDescriptors) throws Exception
   {
      Method method = null;
      Class[] paramTypes = null;
      int numMethods = methodDescriptors.length;
      
      boolean methodFound = false;
      
      // Keeps the first method that takes one parameter, whose name equals setterName ignoring
      // case, and whose parameter type name matches the first type class or, when the map returned
      // more than one, the second.
      for (int i = 0; i < numMethods; i++)
      {
         method = methodDescriptors[i].getMethod();
         String methodName = method.getName();
         
         paramTypes = method.getParameterTypes();
         
         // Check for correct setter method and correct parameter type
         if ((paramTypes.length == 1) && setterName.equalsIgnoreCase(methodName) && 
             ((paramTypes[0].getName().equalsIgnoreCase(typeClasses[0].getName())) ||
              (typeClasses.length > 1 && paramTypes[0].getName().equalsIgnoreCase(typeClasses[1].getName()))))
         {
            methodFound = true;
            break;
         }
      }
      
      if (!methodFound)
      {
         // A missing setter is an error, not a skip. The message shows the expected signature,
         // such as "Mcf.setPort(int)".
         throw new NoSuchMethodException(callToString(bean.getClass(), setterName, new Class[] {typeClasses[0]}));
      }
      
      return method;
   }
   
   /**
    * Formats "Class.method(p1,p2)". With no parameters it writes "[none]" inside the parentheses;
    * a null method name leaves only the class name before them.
    */
   protected static String callToString(Class clazz, String methodName, Class[] params)
   {
      StringBuilder buf = new StringBuilder();

      buf.append(clazz.getName());

      if (methodName != null)
      {
         buf.append(".").append(methodName);
      }

      buf.append("(");

      if (params == null || params.length <= 0)
      {
         buf.append("[none]");
      }
      else
      {
         buf.append(params[0].getName());

         for (int i = 1; i < params.length; i++)
         {
            buf.append(",").append(params[i].getName());
         }
      }

      buf.append(")");

      return buf.toString();
   }
   
   protected final void initializeDeploymentDescriptor(
                                                         String                     ddLocation,
                                                         XQJCADeploymentDescriptor  dd) throws XQEndpointCreationException 
   {               
      // try-with-resources closes the stream after parsing. A missing resource gives a null
      // stream, which parse rejects, so that case also ends in the creation error below.
      try (InputStream in = m_classLoader.getResourceAsStream(ddLocation))
      {
         // Assigned before parsing, so the field refers to the caller's object even if initFromXML
         // fails; construction is aborted in that case.
         m_deploymentDescriptor = dd;
         m_deploymentDescriptor
            .initFromXML
               (
                  DOMUtils
                     .getDocumentBuilder(true)
                     .parse(in)
               );
      }
      catch (Exception e)
      {
         throw new XQEndpointCreationException(
            "Can't access / read / parse the specified Deployment " +
            "Descriptor.  This may be because the deployment descriptor " +
            "is malformed or that it is not at the location specified " +
            "in the ConnectionType.", 
            e);
      }
   }
   
   protected Object createBean(
      String               beanClassname,
      JCAConfigProperty[]  props,
      Class                checkAssignable) throws XQEndpointCreationException
   {
      // Create the bean based on the classname specified in the
      // deployment descriptor.      
      Class  beanClass = null;
      Object bean      = null;
      
      try
      {
         // Loaded through the RAR loader so the adapter's classes are found in the archive;
         // newInstance needs an accessible no-argument constructor.
         beanClass          =
            m_classLoader.
               loadClass(beanClassname);
         
         bean               = 
            beanClass.newInstance();
      }
      catch (Exception e)
      {
         throw new XQEndpointCreationException(e);
      }
         
      // The type check comes after instantiation, so a class of the wrong type has already been
      // constructed once when this error is raised.
      if (!checkAssignable.isAssignableFrom(beanClass))
      {
         throw new XQEndpointCreationException(
            "Can't access / read / parse the specified Deployment " +
            "Descriptor.  This may be because the deployment descriptor " +
            "is malformed or that it is not at the location specified " +
            "in the ConnectionType."); 
      }
      
      try
      {
         // Set the properties using the properties found in
         // the Deployment Descriptor overridden by the properties
         // that were set during the configuration.
         for (int i=0; i<props.length; i++)
         {
            JCAConfigProperty prop = props[i];
         
            String name  = prop.getName();
            String value = null;
            
            // A value configured for the connection under the same property name wins. For
            // example, descriptor value 1000 and configured value 2000 set 2000.
            if (m_params.containsParameter(name, 1))
            {
               value = 
                  m_params.getParameter(
                     name,
                     1);                      
            }
            else
            {
               value = prop.getValue();
            }
                     
            // A property with no value from either source keeps the bean's own default.
            if (value != null)
            {
               setBeanProperty(
                  name, 
                  bean, 
                  value, 
                  prop.getType());
            }
         }
      
         return bean;
      }
      catch (Exception e)
      {
         // Conversion, lookup and setter failures all become creation errors, so one bad property
         // fails the whole bean.
         throw new XQEndpointCreationException(e);
      }
   }   
                     
   protected void checkDeploymentDescriptor() throws XQEndpointCreationException
   {
      // A null or whitespace-only class name fails.
      if ((m_deploymentDescriptor.getManagedConnectionFactoryClass() == null) || 
          ("".equals(m_deploymentDescriptor.getManagedConnectionFactoryClass().trim())))
      {      
         throw new XQEndpointCreationException(
            "Can't access / read / parse the specified Deployment " +
            "Descriptor.  This may be because the deployment descriptor " +
            "is malformed or that it is not at the location specified " +
            "in the ConnectionType."); 
      }
   }   
   
   private void checkDeployment(XQJCADeploymentHelper deployment) throws XQEndpointCreationException
   {
      // The descriptor location and the RAR URI must both be non-null and non-blank after
      // trimming.
      if (deployment == null                                      || 
          deployment.getDDLocation() == null                      ||
          "".equals(deployment.getDDLocation().trim())            ||
          deployment.getRARFileURI() == null                      ||
          "".equals(deployment.getRARFileURI().trim()))  
      {
         throw new 
            XQEndpointCreationException(
               "Bad connection configuration: "); 
      }
   }
}
