/*
 * Runs XSLT over XML text with a Saxon factory and keeps each compiled stylesheet under the
 * location string it was asked for, so later calls with that string skip loading and compiling.
 * Each call makes a new transformer from the shared templates, because a transformer cannot be
 * shared across threads the way templates can.
 */
package com.bradetec.xqimpl.script;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.transform.Templates;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Transforms XML text with XSLT stylesheets, compiled once per location.
 */
public class XFormUtil
{
    private final TransformerFactory m_factory = new net.sf.saxon.TransformerFactoryImpl();
    /**
     * Keyed by the raw location text, so two spellings of one stylesheet are compiled and cached
     * separately.
     */
    private final Map<String,Templates> m_templates = new ConcurrentHashMap<String,Templates>();

    /**
     * @param xsltUri the stylesheet's location: a URL (such as sonicfs:///a/b.xsl) or a file path
     * @return the result of the transformation, as text
     */
    public Object computeXSLTfromURI(String content, String xsltUri) throws Exception
    {
        Templates templates = m_templates.get(xsltUri);
        if (templates == null)
        {
            URL url;
            try
            {
                url = new URL(xsltUri);
            }
            catch (MalformedURLException e)
            {
                // Text that does not parse as a URL is taken as a file path; a relative one
                // resolves against the working directory.
                url = new File(xsltUri).toURI().toURL();
            }
            try (InputStream in = url.openStream())
            {
                // The URL is the system ID, so the stylesheet's relative includes and imports
                // resolve against it.
                templates = m_factory.newTemplates(new StreamSource(in, url.toString()));
            }
            m_templates.put(xsltUri, templates);
        }
        StringWriter result = new StringWriter();
        templates.newTransformer().transform(new StreamSource(new StringReader(content)), new StreamResult(result));
        return result.toString();
    }
}
