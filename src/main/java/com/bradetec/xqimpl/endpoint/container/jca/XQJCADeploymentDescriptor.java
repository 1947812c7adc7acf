package com.bradetec.xqimpl.endpoint.container.jca;

import org.w3c.dom.Document;

/**
 * A POJO-style interface for dealing with the deployment descriptor of the XQAdapter implementation
 *
 */
public interface XQJCADeploymentDescriptor
{
    /**
     * Returns the Java class for the adapter
     * @return the Java class for the adapter
     */
    String getManagedConnectionFactoryClass();

    /**
     * Returns an array of JCAConfigProperty objects, one per property
     * associated with managedConnectionFactory element.
     */
    JCAConfigProperty[] getManagedConnectionConnectionFactoryProperties();

    /**
     * Returns the transaction-support type for the connector.  Possible values
     * specified by the Java Connector Architecture specification are:
     * 
     * NoTransaction, LocalTransaction, XATransaction 
     *
     */
    String getTransactionSupport();
    
    
    /**
     * Initializes the appropriate data from the deploymentDescriptor document.
     * 
     * @param deploymentDescriptor
     */
    void initFromXML(Document deploymentDescriptor);

}
