package com.bradetec.xq;

/**
 * Context of an error mitigation.
 */
public interface XQMitigationContext
{
}
