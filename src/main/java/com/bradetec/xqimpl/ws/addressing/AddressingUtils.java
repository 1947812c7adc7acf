/*
 * Static lookup tables of the WS-Addressing namespace URIs of several drafts and of the W3C
 * recommendation, filled once by the static initializer and afterwards only read. Callers test a
 * URI against a table (namespace, fault, anonymous role, Action QName, binding namespace) or map a
 * WSDL or policy binding namespace back to its core namespace. The remaining methods build names
 * per namespace: the reply relationship type, the anonymous role URI and a default Action from
 * WSDL data.
 */
package com.bradetec.xqimpl.ws.addressing;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.namespace.QName;

public class AddressingUtils {

    private static final Set ADDRESSING_NS_SET = new HashSet();
    private static final Set ADDRESSING_FAULT_SET = new HashSet();
    private static final Set ADDRESSING_ANON_URI_SET = new HashSet();
    private static final HashMap ADDRESSING_BINDING_URI_MAP = new HashMap();
    private static final Set ADDRESSING_ACTION_QNAME_SET = new HashSet();

    public static final String NS_URI_WSAW_2006_05 ="http://www.w3.org/2006/05/addressing/wsdl" ;
    public static final String NS_URI_WSA_POLICY_2004_08 = "http://schemas.xmlsoap.org/ws/2004/08/addressing/policy";
    
    static {
        // Stored in QName.toString form, "{namespace}Action", so isActionQName must be given that
        // string form, not a prefixed name.
        ADDRESSING_ACTION_QNAME_SET.add(new QName("http://schemas.xmlsoap.org/ws/2003/03/addressing",  "Action").toString());
        ADDRESSING_ACTION_QNAME_SET.add(new QName("http://schemas.xmlsoap.org/ws/2004/03/addressing",  "Action").toString());
        ADDRESSING_ACTION_QNAME_SET.add(new QName("http://schemas.xmlsoap.org/ws/2004/08/addressing",  "Action").toString());
        ADDRESSING_ACTION_QNAME_SET.add(new QName("http://www.w3.org/2005/08/addressing",               "Action").toString());

        ADDRESSING_NS_SET.add("http://schemas.xmlsoap.org/ws/2003/03/addressing");
        ADDRESSING_NS_SET.add("http://schemas.xmlsoap.org/ws/2004/03/addressing");
        ADDRESSING_NS_SET.add("http://schemas.xmlsoap.org/ws/2004/08/addressing");
        ADDRESSING_NS_SET.add("http://www.w3.org/2005/08/addressing");

        // Keys are WSDL or policy binding namespaces and values the core namespace each implies;
        // both 2004/08 keys map to one core namespace, and the 2006/05 WSDL namespace maps to the
        // 2005/08 core one.
        ADDRESSING_BINDING_URI_MAP.put("http://schemas.xmlsoap.org/ws/2003/03/addressing/wsdl", "http://schemas.xmlsoap.org/ws/2003/03/addressing");
        ADDRESSING_BINDING_URI_MAP.put("http://schemas.xmlsoap.org/ws/2004/03/addressing/wsdl", "http://schemas.xmlsoap.org/ws/2004/03/addressing");
        ADDRESSING_BINDING_URI_MAP.put("http://schemas.xmlsoap.org/ws/2004/08/addressing/wsdl", "http://schemas.xmlsoap.org/ws/2004/08/addressing");
        ADDRESSING_BINDING_URI_MAP.put("http://schemas.xmlsoap.org/ws/2004/08/addressing/policy", "http://schemas.xmlsoap.org/ws/2004/08/addressing");
        ADDRESSING_BINDING_URI_MAP.put("http://www.w3.org/2005/08/addressing/wsdl",              "http://www.w3.org/2005/08/addressing");
        ADDRESSING_BINDING_URI_MAP.put("http://www.w3.org/2006/05/addressing/wsdl",              "http://www.w3.org/2005/08/addressing");



        ADDRESSING_FAULT_SET.add("http://schemas.xmlsoap.org/ws/2003/03/addressing/fault");
        ADDRESSING_FAULT_SET.add("http://schemas.xmlsoap.org/ws/2004/03/addressing/fault");
        ADDRESSING_FAULT_SET.add("http://schemas.xmlsoap.org/ws/2004/08/addressing/fault");
        ADDRESSING_FAULT_SET.add("http://www.w3.org/2005/08/addressing/fault");

        ADDRESSING_ANON_URI_SET.add("http://schemas.xmlsoap.org/ws/2003/03/addressing/role/anonymous");
        ADDRESSING_ANON_URI_SET.add("http://schemas.xmlsoap.org/ws/2004/03/addressing/role/anonymous");
        ADDRESSING_ANON_URI_SET.add("http://schemas.xmlsoap.org/ws/2004/08/addressing/role/anonymous");
        ADDRESSING_ANON_URI_SET.add("http://www.w3.org/2005/08/addressing/anonymous");
    }

    /**
     * The set is a HashSet, so the iteration order is unspecified.
     */
    public static Iterator getAddressingURIs() {
        return ADDRESSING_NS_SET.iterator();
    }

    public static Iterator getAddressingBindingURIs() {
        return ADDRESSING_BINDING_URI_MAP.keySet().iterator();
    }

    public static String getDefaultNS() {
        // When set, the system property addressing.namespace.URI overrides the built-in default
        // and is returned as is, without checking it against the known namespaces.
        String nsURI = System.getProperty("addressing.namespace.URI", null);
        if (nsURI != null) 
            return nsURI;
        else {
            return "http://schemas.xmlsoap.org/ws/2004/08/addressing";
        }
    }

    public static boolean isAddressingNS(String s) {
        return ADDRESSING_NS_SET.contains(s);
    }

    public static boolean isAddressingBindingNS(String s) {
        // True only for keys of the binding map, so a core namespace such as the 2005/08 one
        // answers false here.
        return (s != null && addressingNSFromBindingNS(s) != null);
    }

    public static String addressingNSFromBindingNS(String s) {
        return (String)ADDRESSING_BINDING_URI_MAP.get(s);
    }

    public static boolean isAnonymousURI(String s) {
        return ADDRESSING_ANON_URI_SET.contains(s);
    }

    public static boolean isFaultURI(String s) {
        return ADDRESSING_FAULT_SET.contains(s);
    }

    public static boolean isActionQName(String s) {
        return ADDRESSING_ACTION_QNAME_SET.contains(s);
    }

    public static QName getResponseRelationshipType(String nsURI) {
        QName result;
        // Only the 2003/03 draft names the relationship Response; every other namespace, known or
        // not, gets Reply. A null nsURI throws NullPointerException.
        if (nsURI.equals("http://schemas.xmlsoap.org/ws/2003/03/addressing"))
            result =  new QName(nsURI, "Response");
        else
            result =  new QName(nsURI, "Reply");

        return result;
    }

    public static String getAnonymousRoleURI(String namespaceURI) {
        if ("http://www.w3.org/2005/08/addressing".equals(namespaceURI))
            return "http://www.w3.org/2005/08/addressing/anonymous";
        // Other drafts append role/anonymous; for example, the 2004/08 namespace yields
        // .../2004/08/addressing/role/anonymous, its entry in the anonymous set.
        return namespaceURI + "/role/anonymous";
    }

    /**
     * @return the default action of the operation's input: the port type's namespace, the port
     *         type's name and the input's name (else the operation's and "Request")
     */
    public static String getDefaultAction(QName portType, javax.wsdl.Operation operation) {
        String namespace = portType.getNamespaceURI();
        // Without an input or an input name, the operation name plus Request is used; for example,
        // operation getQuote gives getQuoteRequest.
        String input = operation.getInput() == null || operation.getInput().getName() == null
            ? operation.getName() + "Request" : operation.getInput().getName();
        // A slash is added only when the namespace lacks one, so urn:x with port type Svc gives
        // urn:x/Svc/getQuoteRequest, and urn:x/ gives the same.
        return namespace + (namespace.endsWith("/") ? "" : "/") + portType.getLocalPart() + "/" + input;
    }
}
