/*
 * Runs one process location through a run or debug session and reports success as a boolean. It
 * wraps the location, service context and run context in a LocationContext. It then exports the
 * service context as a remote proxy, attaches that proxy, and passes the context to the run
 * context's process call. Disconnects, timeouts and other exceptions are logged and turn into a
 * false result instead of propagating.
 */
package com.bradetec.xqimpl.service.debug;

import com.bradetec.esb.interceptor.XQInterceptorServiceContext;
import com.bradetec.esb.jeri.esb.ESBPreferredEndpointTracker;
import com.bradetec.esb.run.Location;
import com.bradetec.esb.run.RemoteValue;
import com.bradetec.esb.run.RunContext;
import com.bradetec.esb.run.RunDisconnectException;
import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.RunTimeoutException;
import com.bradetec.esb.run.handlers.service.impl.XQServiceContextReference;
import com.bradetec.esb.run.impl.LocationContext;
import com.bradetec.esb.run.impl.util.PreferredExporterFactory;
import com.bradetec.xq.XQLog;
import com.bradetec.xqimpl.util.log.XQLogImpl;

public class ServiceContextProcessor
{

   private static XQLog s_log = XQLogImpl.getCategoryLog(16);


   public static boolean processServiceContext(Location location, RunContext testContext, XQInterceptorServiceContext serviceContext)
   {
      
      // Built outside the try block, so a failure while constructing the context or exporter
      // factory propagates to the caller rather than returning false.
      LocationContext locationContext = new LocationContext(
         location,
         serviceContext,
         new PreferredExporterFactory(ESBPreferredEndpointTracker.getInstance(),
         testContext.getRunID()),
         testContext);

      XQServiceContextReference ref = null;
      
      try
      {
         ref = new XQServiceContextReference(locationContext, serviceContext);
         // A proxy that is not a RemoteValue throws ClassCastException, which the generic catch
         // logs before returning false.
         RemoteValue remoteValue = (RemoteValue)ref.getProxy();
         // Must happen before process(locationContext) so the context already carries its remote
         // value when the run context handles it.
         locationContext.setRemoteLocationData(remoteValue);
         testContext.process(locationContext);
      }
      catch(RunDisconnectException e)
      {
         handleDisconnect(e);
         return false;
      }
      catch(RunTimeoutException e)
      {
         handleTimeout(e);
         return false;
      }
      catch(Exception e)
      {
         s_log.logError("Error in processing run/debug requests for Process Location '" + location + "'");
         s_log.logDebug(e);
         return false;
      }
      finally
      {
         // ref stays null when the XQServiceContextReference constructor throws, so only a
         // reference that was actually created gets closed, on success and failure alike.
         if(ref != null)
         {
            ref.close();
         }
      }
   
      return true;
   }

   /**
    * Logs a one-line error and the full exception only at debug level; the caller returns false
    * afterwards.
    */
   private static void handleDisconnect(RunException e)
   {
      s_log.logError("Disconnect occured while executing a run/debug session.  Cancelling the test.");
      s_log.logDebug(e);
   }

   private static void handleTimeout(RunException e)
   {
      s_log.logError("Timeout occured while executing a run/debug session.  Cancelling the test.");
      s_log.logDebug(e);
   }

   


}
