// Small stand-in for Apache WSIF's org.apache.wsif.WSIFOperation (no registry serves WSIF),
// written from the calls that this code makes: an operation of a port, run with a context
// message.
package org.apache.wsif;

public interface WSIFOperation
{
    void setContext(WSIFMessage context);

    /**
     * Sends the input and fills the output with the reply.
     * @return true
     */
    boolean executeRequestResponseOperation(WSIFMessage input, WSIFMessage output, WSIFMessage fault) throws WSIFException;

    /**
     * Sends the input, waiting for no reply.
     */
    void executeInputOnlyOperation(WSIFMessage input) throws WSIFException;
}
