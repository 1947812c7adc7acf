package com.bradetec.xqimpl.service.soapunwrap;

public class SOAPUnwrapConstants
{

   public static final String FAULT_MSG_MODE          =  "com_bradetec_xqimpl_service_soapunwrap_SOAPUnwrapConstants_FAULT_MSG_MODE";
   public static final String FAULT_AS_SOAP           =  "com_bradetec_xqimpl_service_soapunwrap_SOAPUnwrapConstants_FAULT_AS_SOAP";
   public static final String CONSUME_SOAP            =  "com_bradetec_xqimpl_service_soapunwrap_SOAPUnwrapConstants_CONSUME_SOAP";

   /**
    * Fault message should not contain original message in case of exception
    * the fault message should contain the newly generated fault message
    * only.
    */
   public static final int    FAULT_MSG_NO_ORIG       = 0;
   /**
    * Fault message should contain the newly generated fault message with the 
    * original message.
    */
   public static final int    FAULT_MSG_WITH_ORIG     = 1;

   /**
    * When a RME policy is associated with the outgoing message
    * the fault message will contain the original message.
    */
   public static final int    RME_MSG_WITH_ORIG   = 2;
   
   /**
    * Fault message should contain the newly generated fault message with the 
    * original message, sent to the outbox.
    */
   public static final int    FAULT_MSG_WITH_ORIG_TO_OUTBOX   = 3;
}
