package com.bradetec.xqimpl.service;

/**
 * Counts the invocations of a service.
 */
public interface XQServiceMetrics
{
}
