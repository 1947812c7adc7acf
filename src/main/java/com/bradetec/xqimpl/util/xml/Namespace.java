package com.bradetec.xqimpl.util.xml;

/**
 * An XML namespace that the rules of a message mapper declare, by its prefix.
 */
public class Namespace
{
}
