package com.bradetec.xqimpl.invkimpl.wsif.providers.common;

/**
 * The names of the context parts of a web service invocation.
 */
public class Constants
{
    /**
     * Boolean: whether the invocation waits for a reply.
     */
    public static final String SYNC_REQUEST_REPLY = "IsSyncRequestReply";

    /**
     * Long: the seconds to wait for a reply; 0 for 90.
     */
    public static final String REQUEST_TIMEOUT = "com_bradetec_xqimpl_invk_ESBConstants_ESBRequestTimeout";

    /**
     * Integer: the quality of service of the request, the ordinal of XQQualityofService.
     */
    public static final String QUALITY_OF_SERVICE = "com_bradetec_xqimpl_invk_ESBConstants_ESBQualityofService";

    /**
     * Element: the WS-Addressing endpoint reference that the request goes to.
     */
    public static final String ENDPOINT_REFERENCE = "EndpointReference";
}
