package com.bradetec.xqimpl.script;

/**
 * The direction of a script parameter.
 */
public enum ParameterDirection
{
    IN
}
