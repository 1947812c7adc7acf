package com.bradetec.xqimpl.script;

/**
 * A script that a script command runs.
 */
public class ScriptObject
{
}
