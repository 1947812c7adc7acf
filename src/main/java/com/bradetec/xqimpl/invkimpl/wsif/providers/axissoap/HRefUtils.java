/*
 * Rewrites a SOAP envelope so that values referenced by href="#id" appear in place. It scans the
 * whole DOM for id and href attributes and copies each referenced value into every element that
 * refers to it, walking the tree recursively. Used values that sit directly in the Body are then
 * removed, and the result is parsed into a new envelope.
 */
package com.bradetec.xqimpl.invkimpl.wsif.providers.axissoap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.utils.XMLUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Resolves the multi-reference values of SOAP encoding.
 */
public class HRefUtils
{
    /**
     * Replaces each element that refers to a value by href="#id" with a copy of that value
     * (its attributes but the id, and its content), and drops the body entries that held the
     * values. An envelope without such references is returned as it is.
     */
    public static SOAPEnvelope flattenResponse(SOAPEnvelope envelope) throws Exception
    {
        Document doc = envelope.getAsDocument();
        Map<String,Element> values = new HashMap<String,Element>();
        boolean refers = false;
        // The wildcard matches every element in document order; a later element with the same id
        // replaces an earlier one in the map.
        NodeList all = doc.getElementsByTagNameNS("*", "*");
        for (int i = 0; i < all.getLength(); i++)
        {
            Element e = (Element) all.item(i);
            if (e.hasAttribute("id"))
            {
                values.put(e.getAttribute("id"), e);
            }
            // getAttribute gives an empty string for a missing href, so only an href beginning
            // with # counts.
            refers |= e.getAttribute("href").startsWith("#");
        }
        if (!refers)
        {
            return envelope;
        }
        Set<Element> used = new HashSet<Element>();
        inline(doc.getDocumentElement(), values, used);
        for (Element value : used)
        {
            // Values nested anywhere other than directly under a Body element stay where they are.
            if ("Body".equals(value.getParentNode().getLocalName()))
            {
                value.getParentNode().removeChild(value);
            }
        }
        // The edited DOM is serialized and parsed again, so the caller gets a new envelope object.
        return SoapBodyFactory.createSOAPEnvelope(XMLUtils.DocumentToString(doc));
    }

    private static void inline(Element e, Map<String,Element> values, Set<Element> used)
    {
        String href = e.getAttribute("href");
        // For href="#v1" the map is looked up under v1; an unknown id leaves the element
        // untouched.
        Element value = href.startsWith("#") ? values.get(href.substring(1)) : null;
        if (value != null)
        {
            used.add(value);
            e.removeAttribute("href");
            NamedNodeMap attrs = value.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++)
            {
                if (!"id".equals(attrs.item(i).getNodeName()))
                {
                    // The value's id is skipped so that it is not duplicated on the referrer; an
                    // attribute of the same name already on e is replaced.
                    e.setAttributeNodeNS((Attr) attrs.item(i).cloneNode(true));
                }
            }
            for (Node c = value.getFirstChild(); c != null; c = c.getNextSibling())
            {
                e.appendChild(c.cloneNode(true));
            }
        }
        // The copied children are walked too, because they are now children of e, so references
        // inside a value are resolved in each copy.
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
        {
            if (c instanceof Element)
            {
                inline((Element) c, values, used);
            }
        }
    }
}
