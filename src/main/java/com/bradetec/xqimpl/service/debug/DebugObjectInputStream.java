package com.bradetec.xqimpl.service.debug;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.lang.reflect.Proxy;

/**
 * The DebugObjectInputStream is used to read in Java objects that may not exist within 
 * the XQServiceContext classloader.  During de-serialization, classes are resolved
 * against the Thread's context classloader.
 * 
 */
public class DebugObjectInputStream extends ObjectInputStream
{

   /**
    * Constructor
    */ 
   public DebugObjectInputStream() throws IOException, StreamCorruptedException
   {
      super();
   } // DebugObjectInputStream


   /**
    * Constructor
    * 
    * @param in     java.io.InputStream containing the serialized object
    */   
   public DebugObjectInputStream(InputStream in) throws IOException, StreamCorruptedException
   {
      super(in);
   } // DebugObjectInputStream


   /**
    * @see java.io.ObjectInputStream#resolveClass(ObjectStreamClass)
    */
   @Override
protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
   {
      ClassLoader ccl = Thread.currentThread().getContextClassLoader();
      return Class.forName(desc.getName(), true, ccl);
   }


   /**
    * @see java.io.ObjectInputStream#resolveProxyClass(String[])
    */
   @Override
protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException
   {
      ClassLoader ccl = Thread.currentThread().getContextClassLoader();
      Class<?>[] classObjs = new Class[interfaces.length];

      /**
       * Build the proxy from the interfaces that can be resolved.  If
       * one of the interfaces on the proxy cannot be found then just skip that one.
       */
      int currentValidCount = 0;      
      for (int i = 0; i < interfaces.length; i++)
      {
         try
         {
            // Attempt to reference the interface
            Class<?> cl = Class.forName(interfaces[i], false, ccl);
            
            // if successful, add to the valid interface list
            classObjs[currentValidCount] = cl;
            currentValidCount++;
         }
         catch (Exception e)
         {
            // Just skip the interface if not found
         }
      }

      // Copy the class objects into an appropriately sized class object array for
      // the Proxy
      Class<?>[] validClassObjs = new Class[currentValidCount];
      System.arraycopy(classObjs, 0, validClassObjs, 0, currentValidCount);

      if (currentValidCount == 0)
      {
         throw new ClassNotFoundException("Unable to locate interface for Debug object");
      }
      
      try
      {
         return Proxy.getProxyClass(ccl, validClassObjs);
      }
      catch (IllegalArgumentException e)
      {
         throw new ClassNotFoundException(null, e);
      }
   }
}
