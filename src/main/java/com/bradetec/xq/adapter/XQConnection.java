package com.bradetec.xq.adapter;

/**
 * A connection to a resource adapter.
 */
public interface XQConnection
{
    /**
     * @return the connection factory that the resource adapter's managed connection factory made
     */
    Object getConnectionFactory();
}
