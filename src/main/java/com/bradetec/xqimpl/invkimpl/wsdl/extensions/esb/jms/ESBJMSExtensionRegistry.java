/*
 * Adds one reader-writer for two WSDL elements in NAMESPACE to the populated registry's standard
 * extensions: BINDING under a Binding, read as an ESBBinding, and ADDRESS under a Port, read as an
 * ESBJMSAddress. A WSDL reader given this registry then yields these objects among a binding's or
 * port's extensibility elements, which is where BaseWsifPort.parseServiceAddress looks for the
 * address.
 */
package com.bradetec.xqimpl.invkimpl.wsdl.extensions.esb.jms;

import com.bradetec.xqimpl.invkimpl.wsdl.extensions.esb.ESBBinding;
import com.ibm.wsdl.extensions.PopulatedExtensionRegistry;

import java.io.PrintWriter;

import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.ExtensionDeserializer;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.wsdl.extensions.ExtensionSerializer;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * The WSDL extensions of the standard bindings and of the ESB binding: &lt;esb:binding/&gt; on a
 * binding and &lt;esb:address location="..."/&gt; on a port, in the namespace
 * http://www.bradetec.com/sonicxq/.
 */
public class ESBJMSExtensionRegistry extends PopulatedExtensionRegistry
{
    private static final long serialVersionUID = 1L;

    public static final String NAMESPACE = "http://www.bradetec.com/sonicxq/";
    public static final QName BINDING = new QName(NAMESPACE, "binding");
    public static final QName ADDRESS = new QName(NAMESPACE, "address");

    public ESBJMSExtensionRegistry()
    {
        // One stateless instance serves both element types and both directions; unmarshall tells
        // the types apart by the element's QName.
        Serializer serializer = new Serializer();
        registerSerializer(Binding.class, BINDING, serializer);
        registerDeserializer(Binding.class, BINDING, serializer);
        mapExtensionTypes(Binding.class, BINDING, ESBBinding.class);
        registerSerializer(Port.class, ADDRESS, serializer);
        registerDeserializer(Port.class, ADDRESS, serializer);
        mapExtensionTypes(Port.class, ADDRESS, ESBJMSAddress.class);
    }

    /**
     * Reads and writes both elements.
     */
    private static class Serializer implements ExtensionSerializer, ExtensionDeserializer
    {
        public ExtensibilityElement unmarshall(Class parentType, QName elementType, Element element, Definition definition, ExtensionRegistry registry)
        {
            // Only ADDRESS yields an address; any other QName reaching here, which by the
            // registrations above is BINDING, yields an ESBBinding with no attributes read.
            if (ADDRESS.equals(elementType))
            {
                ESBJMSAddress address = new ESBJMSAddress();
                address.setElementType(elementType);
                // DOM getAttribute gives an empty string, not null, when location is absent.
                address.setLocation(element.getAttribute("location"));
                return address;
            }
            ESBBinding binding = new ESBBinding();
            binding.setElementType(elementType);
            return binding;
        }

        public void marshall(Class parentType, QName elementType, ExtensibilityElement extension, PrintWriter writer, Definition definition,
            ExtensionRegistry registry)
        {
            // The prefix esb is written literally; an address whose location is Orders is written
            // as <esb:address location="Orders"/>.
            writer.print("<esb:" + elementType.getLocalPart());
            if (extension instanceof ESBJMSAddress)
            {
                writer.print(" location=\"" + ((ESBJMSAddress)extension).getLocation() + "\"");
            }
            writer.println("/>");
        }
    }
}
