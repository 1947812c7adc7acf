// Small stand-in for Apache WSIF's org.apache.wsif.WSIFPort (no registry serves WSIF), written
// from the calls that this code makes: a port of a service, which gives its operations.
package org.apache.wsif;

public interface WSIFPort
{
    /**
     * @param inputName the name of the operation's input, or null
     * @param outputName the name of the operation's output, or null
     */
    WSIFOperation createOperation(String operationName, String inputName, String outputName) throws WSIFException;

    void close() throws WSIFException;
}
