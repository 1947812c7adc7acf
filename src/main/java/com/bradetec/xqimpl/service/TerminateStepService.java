package com.bradetec.xqimpl.service;

import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQInitContext;
import com.bradetec.xq.XQLog;
import com.bradetec.xq.XQService;
import com.bradetec.xq.XQServiceContext;
import com.bradetec.xq.XQServiceException;
import com.bradetec.xqimpl.util.log.XQLogImpl;

/**
 * A special service that implements the behavior for exiting the itinerary
 */
public class TerminateStepService implements XQService
{
   private static XQLog m_log = XQLogImpl.getCategoryLog( 128 );   
   private static final String PARAM_SINK_MSG="MessageSink";
   public static final String PROCESS_TERMINATED = "ProcessTerminated";
   public static final String PROCESS_EXITED = "ProcessExited";

   /**
    * called on service initialisation, no state required
    */
   public void init(XQInitContext initial) throws XQServiceException
   {
       ;
   }

   /**
    * Move messages downstream if parameter set
    */
   public void service(XQServiceContext svcCtx) throws XQServiceException
   {
      // A true value consumes the message. Any other value forwards it with its addresses cleared.
      boolean messageSink = svcCtx.getParameters().getBooleanParameter(PARAM_SINK_MSG, 1); 
      if (messageSink)
      {
         messageSink(svcCtx);
      }
      else
      {
         exitItinerary(svcCtx);
      }
   }

   /**
    * don't send message anywhere, log info.
    */
   private void messageSink(XQServiceContext svcCtx)
   {
      //quietly consume the message
      XQEnvelope envelope = svcCtx.getNextIncoming();
      String messageId=null;
      // The ID is used only for logging, so any failure reading it, including a null message,
      // leaves it null. The message is still consumed.
      try
      {
         messageId=(String)envelope.getMessage().getHeaderValue("JMSMessageID");
      }
      catch ( Throwable e )
      {

      }
      m_log.logDebug("Acting as a message sink for message: "+messageId);
      // Both boxes are emptied, so anything already added to them in this step is dropped along
      // with the incoming message.
      svcCtx.clearOutgoing(); //clear all messages to consume them
      svcCtx.clearFaults();

      // Signal that process has been terminated:
      svcCtx.getParameters().setBooleanParameter(PROCESS_TERMINATED, 1, true);
   }

   /**
    * Exit the itinerary.
    */
   private void exitItinerary(XQServiceContext svcCtx)
   {
      // Without a process context nothing happens: the message is neither forwarded nor flagged as
      // exited.
      if (svcCtx.getProcessContext() != null)
      {
      m_log.logDebug("Exiting the itinerary: "+svcCtx.getProcessContext().getName());
      XQEnvelope envelope = svcCtx.getNextIncoming();
      // Remove any addresses
      envelope.clearAddresses();

      // Don't ask the AddressingService to re add addresses (e.g. dynamic content)
      // because the route has completed.  Just forward the message downstream.
      svcCtx.addOutgoing(envelope);

      // Set only after the envelope has been queued, and only on this path.
      svcCtx.getParameters().setBooleanParameter(PROCESS_EXITED, 1, true);
      }
   }

   /**
    * Service has no state, no clean up required
    */
    public void destroy()
    {
        ;
    }

}
