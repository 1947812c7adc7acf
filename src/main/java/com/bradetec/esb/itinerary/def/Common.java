/*
 * Writes small XML fragments by hand to a Writer. An address becomes a self-closed element with
 * type and endpoint_ref attributes, and the other methods write an element with text, an open tag,
 * a close tag or one attribute. Attribute values pass through DOMUtils.escapeAttribute, but
 * element names and element text are written exactly as given.
 */
package com.bradetec.esb.itinerary.def;

import com.bradetec.xqimpl.common.XQAbstractAddressImpl;
import com.bradetec.xqimpl.util.DOMUtils;

import java.io.IOException;
import java.io.Writer;

class Common 
{
    static void marshallAddress (XQAbstractAddressImpl addr, String elementName, Writer xmlWriter) throws IOException
    {
        xmlWriter.write('<');
        xmlWriter.write(elementName);
        marshallAttribute("type", addr.getTypeAsString(), xmlWriter);
        marshallAttribute("endpoint_ref", addr.getName(), xmlWriter);
        // The tag is self-closed, so the address element never has children; for element name "to"
        // the output is <to type="..." endpoint_ref="..."/>.
        xmlWriter.write("/>");
    }
    
    static void marshallElement (String elemName, String value, Writer resultWriter) throws IOException
    {
        marshallOpenElement(elemName, resultWriter);
        // The value is written without escaping, so callers must pass text that is already valid
        // XML content.
        resultWriter.write(value);
        marshallCloseElement(elemName, resultWriter);        
    }
    
    static void marshallOpenElement (String elemName, Writer resultWriter) throws IOException
    {
        resultWriter.write('<');
        resultWriter.write(elemName);
        resultWriter.write('>');    
    }    
    
    static void marshallCloseElement (String elemName, Writer resultWriter) throws IOException
    {
        resultWriter.write("</");
        resultWriter.write(elemName);
        resultWriter.write('>');
    }
    
    static void marshallAttribute (String attrName, String attrValue, Writer resultWriter) throws IOException
    {
        // The leading space separates the attribute from the element name or from the previous
        // attribute. It only works while the tag is still open, as in marshallAddress, because
        // marshallOpenElement has already written '>'.
        resultWriter.write(' ');
        resultWriter.write(attrName);
        resultWriter.write("=\"");
        resultWriter.write(DOMUtils.escapeAttribute(attrValue));
        resultWriter.write('"');        
    }
}
