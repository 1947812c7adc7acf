package com.bradetec.xq;

/**
 * A service of the container: initialised once, then called with the envelopes of each invocation.
 */
public interface XQService
{
    void init(XQInitContext initialContext) throws XQServiceException;

    void service(XQServiceContext ctx) throws XQServiceException;

    void destroy();
}
