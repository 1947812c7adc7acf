package com.bradetec.xqimpl.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Reads the value of a parameter from the URL that it refers to.
 */
public class XQParameterObjectResolver
{
    private XQParameterObjectResolver()
    {
    }

    /**
     * @param ref the URL the parameter's value is read from, or null
     * @param paramType 2 for an XML element, otherwise the value is the bytes read
     * @return the value read, an Element for type 2, else a byte[]; null when ref is null
     * @throws IOException when the URL cannot be read or its XML parsed
     */
    public static Object getObjectRef(String ref, int paramType) throws IOException
    {
        if (ref == null)
        {
            return null;
        }
        try (InputStream in = URLUtil.getInputStream(new URL(ref)))
        {
            if (paramType != 2)
            {
                return in.readAllBytes();
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(in).getDocumentElement();
        }
        catch (ParserConfigurationException | SAXException e)
        {
            throw new IOException("Cannot parse " + ref + ": " + e.getMessage(), e);
        }
    }
}
