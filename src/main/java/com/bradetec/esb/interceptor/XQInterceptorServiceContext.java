package com.bradetec.esb.interceptor;

import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQService;
import com.bradetec.xq.XQServiceContext;

import java.util.ListIterator;

/**
 * The view of a service context that interceptors and the run facility get: the boxes as lists
 * they can walk and change, and the invocation's details.
 */
public interface XQInterceptorServiceContext extends XQServiceContext
{
    /**
     * @return the service an interceptor wraps, or null
     */
    XQService getWrappedService();

    ListIterator inboxIterator();

    ListIterator outboxIterator();

    ListIterator faultboxIterator();

    int getCurrentListener();

    String getEntryEndpoint();

    XQAddress getRMEAddress();
}
