package com.bradetec.xqimpl.invkimpl.wsif.providers.esb;

import com.bradetec.xqimpl.invkimpl.wsdl.extensions.esb.ESBBinding;
import com.bradetec.xqimpl.invkimpl.wsdl.extensions.esb.jms.ESBJMSExtensionRegistry;

import java.util.Iterator;

import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;

import org.apache.wsif.WSIFException;
import org.apache.wsif.WSIFPort;
import org.apache.wsif.base.WSIFServiceImpl;
import org.apache.wsif.providers.WSIFDynamicTypeMap;
import org.apache.wsif.spi.WSIFProvider;

/**
 * Dynamic WSIF provider that processes ESB WSDL.
 */
public class ESBWSIFDynamicProvider implements WSIFProvider {

    /**
     * The binding and address namespaces are the same URI, so one namespace covers both the
     * binding and the service address extensions.
     */
    private static final String[] s_bindings = { ESBJMSExtensionRegistry.NAMESPACE };
	private static final String[] s_addresses = { ESBJMSExtensionRegistry.NAMESPACE };	
	
    /**
     * default constructor
     */
    public ESBWSIFDynamicProvider() {
        // add in the esb extension registry so we can process our wsdl
        WSIFServiceImpl.addExtensionRegistry(new ESBJMSExtensionRegistry());
    }

     /*
     * Create a dynamic WSIF port for the given port.
     */
    public WSIFPort createDynamicWSIFPort(
        Definition definition,
        Service service,
        Port port,
        WSIFDynamicTypeMap typeMap)
        throws WSIFException {
        // The result stays null when the binding has no ESBBinding extensibility element. When
        // there are several, only the first is used.
        WSIFPort wp = null;
        Iterator i = port.getBinding().getExtensibilityElements().iterator();
        while (i.hasNext()) {
            Object o = i.next();
            if (o instanceof ESBBinding) {
                wp = new ESBWSIFPort(definition, port, (ESBBinding)o, typeMap);
                break;
            }
        }
        return wp;
    }

    /* (non-Javadoc)
     * @see org.apache.wsif.spi.WSIFProvider#getBindingNamespaceURIs()
     * Get the list of namespace URIs for the ESB binding extensions.
     */
    public String[] getBindingNamespaceURIs() {
        // This returns the shared static array itself, so changing an element would affect every
        // provider instance.
        return s_bindings;
    }

    /* (non-Javadoc)
     * @see org.apache.wsif.spi.WSIFProvider#getAddressNamespaceURIs()
     * Get the list of namespace URIs for the ESB service address extensions.
     */
    public String[] getAddressNamespaceURIs() {
        return s_addresses;
    }
}
