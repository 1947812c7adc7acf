package com.bradetec.xqimpl.service.wsinvk;

import com.bradetec.xqimpl.script.ScriptObject;

/**
 * The script of a web service invocation.
 */
public class WSInvocationScriptObject extends ScriptObject
{
    /**
     * A command to run after the script is processed.
     */
    public static class WSInvocationScriptCommand
    {
    }
}
