/*
 * Holds the shared string keys used by run and debug code. These are property and init-parameter
 * names, message header names for endpoints attached by Run, artifact names, and the RUN_TYPE
 * values for each supported kind of target. Each test kind pairs a TYPE_ value with the artifact
 * or setting keys read alongside it, such as the XCBR and XFORM groups. Callers compare and look
 * up by these exact strings, so changing a value breaks agreement with anything that already
 * writes it.
 */
package com.bradetec.xqimpl.service.run;

public class Constants 
{
    /**
     * Property key whose value is SonicESB.RUN_SERVICE_PROPS; the identifier is used as it stands.
     */
    public final static String RUN_SERVICE_PROPS_CID    = "SonicESB.RUN_SERVICE_PROPS";
    public final static String TYPE_PROP                = "RUN_TYPE";
    /**
     * Init property name under which the run service properties URL is supplied.
     */
    public final static String RUN_SERVICE_URL_INIT_PROP= "RunServicePropertiesURL";
    
    //message header names for the fault and event endpoints attached by Run
    public final static String RUN_FAULT_ENDPOINT       = "RUN_FAULT_ENDPOINT"; 
    
    /**
     * Header name, grouped with the fault and event endpoint headers, that carries the RME
     * endpoint.
     */
    public final static String RUN_RME_ENDPOINT         = "RUN_RME_ENDPOINT"; 
    
    public final static String RUN_EXIT_ENDPOINT        = "RUN_EXIT_ENDPOINT"; 
    public final static String RUN_EVENT_ENDPOINT       = "RUN_EVENT_ENDPOINT"; 
    public final static String RUN_TRACKING_LEVEL       = "RUN_TRACKING_LEVEL";
    
    //runtime/debug service name as seen in ESB networking name 
    public final static String ESB_RUN_SERVICE_NAME     = "dev.Run";
    
    /**
     * Key naming the runtime parameters passed to a service under test.
     */
    public final static String SERVICE_RUNTIME_PARAMS   = "SERVICE_RUNTIME_PARAMS";
    
    public final static String XQ_PARAMS_ELEMENT        = "XQParameters";
    
    public final static String COMMAND_ARTIFACT         = "COMMAND_ARTIFACT";
    
    //following are types supported by runtime and debug
    public final static String TYPE_ESBWS               = "ESBWS";
    public final static String TYPE_ESBDB               = "ESBDB";
    /**
     * The identifier is spelled DATABSE while its value is DATABASE_SERVICE_NAME; referencing code
     * must use the identifier exactly as written.
     */
    public final static String DATABSE_SERVICE_NAME_ARTIFACT   = "DATABASE_SERVICE_NAME";    
    public final static String TYPE_ESBPEL               = "ESBPEL";
    public final static String BPEL_SERVICE_NAME_ARTIFACT   = "BPEL_SERVICE_NAME";

    /**
     * Generic service and process types, each paired with the artifact key that names the target;
     * note the PROCSS spelling of the process identifier.
     */
    public final static String TYPE_SERVICE            = "SERVICE";
    public final static String SERVICE_NAME_ARTIFACT   = "SERVICE_NAME_ARTIFACT";
    public final static String TYPE_PROCESS            = "PROCESS";
    public final static String PROCSS_NAME_ARTIFACT    = "PROCESS_NAME_ARTIFACT";
    
    public final static String MSG_MAPPING             = "MESSAGE_MAPPING";

    // Content Based Router testing
    public final static String TYPE_XCBR_ESB             = "XCBR_ESB";
    /**
     * Keys read for a Content Based Router test, all used with TYPE_XCBR_ESB.
     */
    public final static String XCBR_SERVICE_NAME         = "XCBR_SERVICE_NAME";
    public final static String XCBR_RULE_INFO            = "XCBR_RULE_INFO";
    public final static String XCBR_TRACE_LEVEL          = "XCBR_TRACE_LEVEL";
    public final static String XCBR_DISABLE_ROUTING      = "XCBR_DISABLE_ROUTING";
    public final static String XCBR_RULEINFO_PARTID      = "XCBR_RULEINFO_PARTID";

    // XSLT testing
    public final static String TYPE_XSLT_ESB             = "XSLT_ESB";
    /**
     * Keys read for an XSLT test run under TYPE_XSLT_ESB, covering URLs, the message part index
     * and transformer switches.
     */
    public final static String XFORM_SERVICE_NAME        = "XFORM_SERVICE_NAME";
    public final static String XFORM_HELPER_URL          = "XFORM_HELPER_URL";
    public final static String XFORM_RULE_URL            = "XFORM_RULE_URL";
    public final static String XFORM_STYLESHEET_URL      = "XFORM_STYLESHEET_URL";
    public final static String XFORM_MSG_PART_INDEX      = "XFORM_MSG_PART_INDEX";
    public final static String XFORM_STYLESHEET_PARAMS   = "XFORM_STYLESHEET_PARAMS";
    public final static String XFORM_VALIDATING          = "XFORM_VALIDATING";
    public final static String XFORM_NAMESPACE_AWARE     = "XFORM_NAMESPACE_AWARE";
    public final static String XFORM_USE_TEMPLATES       = "XFORM_USE_TEMPLATES";
    public final static String XFORM_DROP_DEFAULT_OUTPUT = "XFORM_DROP_DEFAULT_OUTPUT";
}
