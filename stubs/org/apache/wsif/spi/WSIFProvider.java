// Small stand-in for Apache WSIF's org.apache.wsif.spi.WSIFProvider (no registry serves WSIF),
// written from the calls that this code makes: what makes the ports of a binding.
package org.apache.wsif.spi;

import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;

import org.apache.wsif.WSIFException;
import org.apache.wsif.WSIFPort;
import org.apache.wsif.providers.WSIFDynamicTypeMap;

public interface WSIFProvider
{
    /**
     * @return the port, or null when its binding is not one of this provider
     */
    WSIFPort createDynamicWSIFPort(Definition definition, Service service, Port port, WSIFDynamicTypeMap typeMap) throws WSIFException;

    String[] getBindingNamespaceURIs();

    String[] getAddressNamespaceURIs();
}
