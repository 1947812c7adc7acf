// Small stand-in for Apache WSIF's org.apache.wsif.util.WSIFUtils (no registry serves WSIF),
// written from the calls that this code makes: it reads WSDL documents through wsdl4j, with the
// extension registry that the providers added to WSIFServiceImpl.
package org.apache.wsif.util;

import java.net.URL;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

import org.apache.wsif.base.WSIFServiceImpl;

public class WSIFUtils
{
    /**
     * Reads a WSDL document with its imports.
     * @param contextURL    the URL that a relative location is resolved against, or null
     * @param wsdlLocation  a URL, or the name of a resource of the class loader
     * @param loader        the class loader to look the location up in, or null
     */
    public static Definition readWSDL(URL contextURL, String wsdlLocation, ClassLoader loader) throws WSDLException
    {
        WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
        reader.setFeature("javax.wsdl.verbose", false);
        if (WSIFServiceImpl.getExtensionRegistry() != null)
        {
            reader.setExtensionRegistry(WSIFServiceImpl.getExtensionRegistry());
        }
        URL resource = loader == null ? null : loader.getResource(wsdlLocation);
        return reader.readWSDL(contextURL == null ? null : contextURL.toString(),
                               resource == null ? wsdlLocation : resource.toString());
    }
}
