package com.bradetec.xq;

/**
 * The address of a process, or of one step of it.
 */
public interface XQProcessAddress extends XQAddress
{
}
