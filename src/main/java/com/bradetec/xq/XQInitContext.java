package com.bradetec.xq;

/**
 * What a service gets at its initialisation.
 */
public interface XQInitContext
{
    /**
     * @return the service's init parameters from the configuration
     */
    XQParameters getParameters();
}
