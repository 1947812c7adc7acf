/*
 * An Axis endpoint reference that can serve as a hash-map key, because equality and the hash code
 * both come from its string form. serialize renders it as a wsa:EndpointReference element, which
 * SequenceMap stores and later passes back through the Element constructor.
 */
package com.bradetec.xqimpl.ws.addressing;

import com.bradetec.esb.ws.rm.IWSEndpointReference;

import java.io.StringWriter;

import org.apache.axis.message.addressing.EndpointReference;
import org.apache.axis.types.URI;
import org.apache.axis.utils.DOM2Writer;
import org.w3c.dom.Element;

public class WSEndpointReferenceImpl extends EndpointReference implements IWSEndpointReference {

    {
        // Reference properties and parameters, empty when none are given, which writing would
        // otherwise add and so change the string form that equality rests on.
        getProperties();
        getParameters();
    }

    public WSEndpointReferenceImpl(Element elem) throws Exception {
        super(elem);
    }

    public WSEndpointReferenceImpl(EndpointReference epr) {
        super(epr);
    }
    
    public WSEndpointReferenceImpl(String endpointURL) throws URI.MalformedURIException
    {
        super(endpointURL);
    }

    public String getAddressURL() {
        return getAddress().toString();
    }

    public boolean equals(Object obj) {           
        // Any object whose toString matches counts as equal, even one of another class. hashCode
        // uses the same string, which keeps the two consistent.
        return (obj != null && toString().equals(obj.toString()));
    }

    public int hashCode() {
        return toString().hashCode();
    }

    public String serialize()
    {
        StringWriter writer = new StringWriter();
        Element element = toDOM(null, "wsa:EndpointReference");
        DOM2Writer.serializeAsXML(element, writer, true);
        return writer.toString();
    }
   
    
}
