/*
 * Shared names, and a size, for the pools of JMS sessions used by debug communication.
 */
package com.bradetec.esb.jeri.esb;

public class Constants
{
    public static final int DEBUG_SESSION_POOL_SIZE = 5;
    public static final String DEBUG_SESSION_POOL = "ESB_DEBUG_SESSION_POOL";
    public static final String DEBUG_SESSION_POOL_SERVER = "ESB_DEBUG_SERVER_SESSION_POOL";
    
}
