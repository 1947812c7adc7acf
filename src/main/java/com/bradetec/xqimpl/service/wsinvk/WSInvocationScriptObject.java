package com.bradetec.xqimpl.service.wsinvk;

/**
 * The script of a web service invocation.
 */
public class WSInvocationScriptObject
{
    /**
     * A command to run after the script is processed.
     */
    public static class WSInvocationScriptCommand
    {
    }
}
