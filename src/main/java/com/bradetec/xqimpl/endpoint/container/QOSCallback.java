package com.bradetec.xqimpl.endpoint.container;

/**
 * Common callback for issuing various QOS calls on a source XQ Endpoint
 */
public interface QOSCallback
{
    /**
     * The dispatcher treats a message as delivered under QoS 1 or 4 only if this was called.
     */
    boolean acknowledge();

    boolean commit();

    boolean rollback();

    boolean recover();
}
