package com.bradetec.xqimpl.common;

import com.bradetec.xq.XQMitigationContext;

/**
 * Gives the mitigation context of an invocation.
 */
public interface MitigationContextFactory
{
    XQMitigationContext getMitigationContext();
}
