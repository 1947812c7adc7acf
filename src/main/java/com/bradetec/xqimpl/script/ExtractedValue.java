package com.bradetec.xqimpl.script;

/**
 * A value that an extraction rule takes from a message.
 */
public class ExtractedValue
{
}
