package com.bradetec.xqimpl.script.wsdl;

import java.util.HashSet;
import java.util.Set;

import javax.wsdl.Definition;
import javax.wsdl.extensions.schema.Schema;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Tells the simple types of a WSDL definition: the built-in XML Schema types but anyType, and the
 * named simple types that the schemas in its types section define at their top level.
 */
public class TypeHelper {

    private static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";

    private Definition m_definition;
    private Set<QName> m_simpleTypes = new HashSet<QName>();

    public TypeHelper(Definition definition) {
        m_definition = definition;
    }

    /**
     * Collects the simple types of the definition.
     * @param wsdlURL the URL that the definition was read from
     */
    public void initializeFromURL(String wsdlURL) throws Exception {
        if (m_definition.getTypes() != null) {
            for (Object ext : m_definition.getTypes().getExtensibilityElements()) {
                if (ext instanceof Schema) {
                    addSchema((Schema) ext);
                }
            }
        }
    }

    public boolean isSimpleType(QName type) {
        if (XSD_NS.equals(type.getNamespaceURI())) {
            return !"anyType".equals(type.getLocalPart());
        }
        return m_simpleTypes.contains(type);
    }

    private void addSchema(Schema schema) {
        Element root = schema.getElement();
        String tns = root.getAttribute("targetNamespace");
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (XSD_NS.equals(n.getNamespaceURI()) && "simpleType".equals(n.getLocalName())) {
                m_simpleTypes.add(new QName(tns, ((Element) n).getAttribute("name")));
            }
        }
    }
}
