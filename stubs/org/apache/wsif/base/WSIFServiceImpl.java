// Small stand-in for Apache WSIF's org.apache.wsif.base.WSIFServiceImpl (no registry serves
// WSIF), written from the calls that this code makes: it keeps the WSDL extension registry that
// providers add, which WSIFUtils.readWSDL reads WSDL documents with.
package org.apache.wsif.base;

import javax.wsdl.extensions.ExtensionRegistry;

public class WSIFServiceImpl
{
    private static volatile ExtensionRegistry s_registry;

    public static void addExtensionRegistry(ExtensionRegistry registry)
    {
        s_registry = registry;
    }

    /**
     * @return the registry added last, or null
     */
    public static ExtensionRegistry getExtensionRegistry()
    {
        return s_registry;
    }
}
