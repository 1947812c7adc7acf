/*
 * Shared constants: integer lifecycle states numbered 0 to 4, quality-of-service names, and header
 * and sideband property keys used to tag messages. These include the box-type values that
 * XQServiceContextImpl.setBoxType writes.
 */
package com.bradetec.xqimpl.service;

/**
 * Service Constants
 */
public interface XQServiceConstants
{
     // Lifecycle states
     public static final int STATE_UNKNOWN       = 0;
     public static final int STATE_OFFLINE       = 1;
     public static final int STATE_STARTING      = 2;
     public static final int STATE_ONLINE        = 3;
     public static final int STATE_STOPPING      = 4;

     //QoS
     public static final String BEST_EFFORT = "BEST_EFFORT";
     public static final String EXACTLY_ONCE = "EXACTLY_ONCE";
     public static final String TRANSACTED = "TRANSACTED";

     //Headers used by Service Interceptor Chain
     public static final String ORIGINAL_ENTRY_ENDPOINT = "SonicESB.OriginalEntryEndpoint";
     public static final String CURRENT_ENTRY_ENDPOINT = "SonicESB.CurrentEntryEndpoint";
     public static final String INTRACONTAINER_SENDER = "SonicESB.IntraContainerSender";
     public static final String JERI_UUID = "SonicESB.JERI_UUID";
     public static final String RUN_CONTEXT = "SonicESB.RUN_CONTEXT_PART_CONTENT_ID"; 
     public static final String BOX_TYPE = "SonicESB.BOX_TYPE";
	  /**
	   * Values stored under BOX_TYPE. setBoxType compares them by intValue, and only FAULTBOX (2)
	   * also causes LG_REPORT_FAILURE to be set.
	   */
	  public static final Integer INBOX = 0;
	  public static final Integer OUTBOX = 1;
	  public static final Integer FAULTBOX = 2;
	  /**
	   * Key string only. Nothing shown here reads or writes it.
	   */
	  public static final String PROCESS_STATE = "SonicESB.PROCESS_STATE";
     public static final String LG_REPORT_FAILURE = "SonicESB.LG_REPORT_FAILURE";
}
