package com.bradetec.xqimpl.util;

import com.bradetec.xq.XQParameters;
import com.bradetec.xq.XQServiceException;

/**
 * Creates the instances of an ObjectPool.
 */
public interface XQFactory
{
    /**
     * Sets what each instance created afterwards is initialised with.
     *
     * @param initParams the parameters of the service's configuration
     * @param isCacheEnabled whether instances may cache what they read from the parameters
     */
    void setInitInfo(XQParameters initParams, boolean isCacheEnabled);

    /**
     * @return a new instance, initialised
     */
    Object create() throws XQServiceException;

    /**
     * @return the type of the instances created
     */
    String getType();
}
