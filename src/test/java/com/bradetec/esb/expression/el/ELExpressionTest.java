/*
 * Evaluates and assigns EL expressions against a real message and service context. prepare loads a
 * container configuration from a temporary file, builds a service context holding a "greeting"
 * parameter and a message with header h=v, and binds both into a fresh expression context. The get
 * and set helpers compile each expression anew before reading or assigning it. m_mapped backs a
 * mapping context, so tests can inspect what mapctx expressions stored.
 */
package com.bradetec.esb.expression.el;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bradetec.esb.expression.ExpressionContext;
import com.bradetec.esb.expression.model.XQMessageBulkOperation;
import com.bradetec.esb.process.mapping.MappingContext;
import com.bradetec.xq.XQAccessorFactory;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQServiceContext;
import com.bradetec.xqimpl.config.XQConfigManager;
import com.bradetec.xqimpl.envelope.EnvelopeFactory;
import com.bradetec.xqimpl.message.XQMessageFactoryImpl;
import com.bradetec.xqimpl.service.XQEndpointManagerImpl;
import com.bradetec.xqimpl.service.XQServiceContextImpl;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.el.ELException;
import javax.el.PropertyNotWritableException;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * Expressions of each scheme evaluated and assigned against a container message and service
 * context.
 */
public class ELExpressionTest
{
    private final ELExpressionFactory m_factory = ELUtils.createExpressionFactory();
    private ExpressionContext m_ctx;
    private XQMessage m_msg;
    private XQServiceContext m_svc;
    /**
     * Backing store of the mapping context from mappingContext(); it starts empty for each test
     * instance.
     */
    private final Map<Object, Object> m_mapped = new HashMap<Object, Object>();

    @Before
    public void prepare() throws Exception
    {
        // container['region'] in a later test reads "west" from this file.
        XQConfigManager.getInstance(file("container.xml", "<container name='elc' region='west'/>"));
        m_svc = XQServiceContextImpl.createServiceContextImpl(new XQEndpointManagerImpl(), new EnvelopeFactory(),
            new XQAccessorFactory() { }, new XQMessageFactoryImpl(), null);
        m_svc.getParameters().setParameter("greeting", 1, "hi");
        m_msg = new XQMessageFactoryImpl().createMessage();
        m_msg.setHeaderValue("h", "v");
        m_ctx = m_factory.createContext();
        // After this call, esbmsg resolves to m_msg and esbp.parameters to m_svc's parameters, as
        // the tests below rely on.
        ELUtils.prepareDefaultExpressionContext(m_ctx, m_msg, m_svc);
    }

    private Object get(String expression)
    {
        // A new expression is compiled on every call, so any cursor state that carries over
        // between the each reads below is kept outside the expression object.
        return m_factory.createExpression(m_ctx, expression).getValue(m_ctx);
    }

    private void set(String expression, Object value)
    {
        m_factory.createExpression(m_ctx, expression).setValue(m_ctx, value);
    }

    private static String file(String name, String content) throws Exception
    {
        // The name becomes the file suffix, so the files end in ".properties", ".txt" or ".xsl";
        // deleteOnExit removes them when the JVM exits.
        File file = File.createTempFile("expr", name);
        file.deleteOnExit();
        Files.writeString(file.toPath(), content);
        return file.getPath();
    }

    /**
     * A mapping context as a mapping keeps it, over a map.
     */
    private MappingContext mappingContext()
    {
        MappingContext mapCtx = new MappingContext()
        {
            // The required flag is ignored, so a missing key simply reads as null.
            public Object getObject(Object key, boolean required)
            {
                return m_mapped.get(key);
            }

            public void addObject(Object key, Object value)
            {
                m_mapped.put(key, value);
            }

            public void removeObject(Object key)
            {
                m_mapped.remove(key);
            }

            public XQServiceContext getServiceContext()
            {
                return m_svc;
            }
        };
        // Binding it under "mapctx" is what makes ${mapctx...} expressions resolve to this object.
        m_ctx.setValue("mapctx", mapCtx);
        return mapCtx;
    }

    @Test
    public void messageHeadersPartsAndPartHeaders() throws Exception
    {
        assertEquals("v", get("${esbmsg.headers['h']}"));
        set("${esbmsg.headers['n']}", 7);
        // The Integer 7 is stored as given, not converted to a string.
        assertEquals(7, m_msg.getHeaderValue("n"));

        set("${esbmsg.parts['body']}", "text");
        set("${esbmsg.parts[xq:newPartAt(0, 'first', 'text/xml')]}", "<a>x</a>");
        // newPartAt(0, ...) inserts at index 0, so the "body" part added just before moves to
        // index 1; that is why parts[1] below writes to "body".
        assertEquals("first", m_msg.getPart(0).getContentId());
        assertEquals("text/xml", m_msg.getPart(0).getContentType());
        // A part created by name alone gets the content type text/plain.
        assertEquals("text/plain", m_msg.getPart("body").getContentType());
        assertEquals("text", get("${esbmsg.parts['body'].content}"));
        set("${esbmsg.parts[1].content}", "changed");
        assertEquals("changed", m_msg.getPart("body").getContent());

        set("${esbmsg.parts[0].header['ph']}", "pv");
        assertEquals("pv", m_msg.getPart(0).getHeader().getValue("ph"));
        // The header written through index 0 is read back through that part's content id "first".
        assertEquals("pv", get("${esbmsg.parts['first'].header['ph']}"));
        assertEquals("changed", get("${xq:getPartContentByIndexOrNull(esbmsg, 1)}"));
        // The OrNull function returns null for a missing id, whereas the plain content path
        // throws, as errors() shows.
        assertNull(get("${xq:getPartContentOrNull(esbmsg, 'none')}"));
    }

    @Test
    public void parametersPropertiesSystemAndContainer()
    {
        assertEquals("hi", get("${esbp.parameters.greeting}"));
        set("${esbp.parameters.greeting}", "yo");
        // The assignment writes through to the service context's parameters.
        assertEquals("yo", m_svc.getParameters().getParameter("greeting", 1));

        set("${esbp.inflightProperties.order1}", "a");
        set("${esbp.inflightProperties['order2']}", "b");
        set("${esbp.inflightProperties.other}", "c");
        assertEquals("a", get("${esbp.inflightProperties.order1}"));
        // The regex 'order.*' matches order1 and order2 but not "other", giving 2.
        assertEquals(2, ((List<?>) get("${esbp.selectInflightProperties['order.*'].value}")).size());

        set("${system['el.test']}", 5);
        // The Integer 5 is stored as the string "5" and read back as a string.
        assertEquals("5", System.getProperty("el.test"));
        assertEquals("5", get("${system['el.test']}"));

        assertEquals("west", get("${container['region']}"));
        // Container properties come from the configuration file and reject assignment with
        // PropertyNotWritableException.
        try
        {
            set("${container['region']}", "east");
            fail("container properties are read-only");
        }
        catch (PropertyNotWritableException expected)
        {
        }
    }

    @Test
    public void interfaceParametersAndMappingContext()
    {
        MappingContext mapCtx = mappingContext();
        set("${esbdl.input['a']}", new ArrayList<Object>());
        set("${esbdl.input['a'].append}", "x");
        set("${esbdl.input['a'].append}", "y");
        // Input 'a' is first set to an empty list, and each append adds one element; .value reads
        // the whole list.
        assertEquals(Arrays.asList("x", "y"), get("${esbdl.input['a'].value}"));
        // Each evaluation of .each yields the next element, then null once the list is used up.
        assertEquals("x", get("${esbdl.input['a'].each}"));
        assertEquals("y", get("${esbdl.input['a'].each}"));
        assertNull(get("${esbdl.input['a'].each}"));
        // getEach returns "x" even though the each cursor above is exhausted, so it does not
        // continue that cursor.
        assertEquals("x", get("${xq:getEach(esbdl.input['a'].value)}"));

        set("${mapctx.sourceCursorIndex}", "3");
        // The value is stored under the key "sourceCursorIndex" as the string "3".
        assertEquals("3", mapCtx.getObject("sourceCursorIndex", false));
        assertEquals("3", get("${mapctx.sourceCursorIndex}"));

        set("${esbp.inflightProperties.order1}", "a");
        // Only order1 exists in this test, so the cursor yields "a" and then null; the pattern
        // 'item.*' keeps its own cursor and starts at "b".
        assertEquals("a", get("${esbp.selectInflightProperties['order.*'].each}"));
        assertNull(get("${esbp.selectInflightProperties['order.*'].each}"));
        set("${esbp.inflightProperties.item1}", "b");
        assertEquals("b", get("${esbp.selectInflightProperties['item.*'].each}"));
    }

    @Test
    public void bulkSelectCopiesAndDeletes() throws Exception
    {
        // Called only for its side effect of binding mapctx.
        mappingContext();
        // Content id p1 lets the pattern 'p.*' below select this part.
        m_msg.addPart(m_msg.createPart("one", "text/plain"));
        m_msg.getPart(0).setContentId("p1");
        XQMessage target = new XQMessageFactoryImpl().createMessage();
        m_ctx.setValue("esbpStepInMsg", target);

        set("${esbpStepInMsg.headers}", get("${esbmsg.selectHeaders['*']}"));
        // Assigning the all-headers selection to the target's headers copies h=v.
        assertEquals("v", target.getHeaderValue("h"));
        set("${esbpStepInMsg.parts}", get("${esbmsg.selectParts['p.*']}"));
        assertEquals("one", target.getPart("p1").getContent());

        // A selection turned into a delete removes the matching parts from the message it is
        // assigned to: the target loses p1 while m_msg keeps its one part.
        XQMessageBulkOperation delete = (XQMessageBulkOperation) get("${esbmsg.selectParts['p1']}");
        delete.setAction(XQMessageBulkOperation.Action.DELETE);
        set("${esbpStepInMsg.selectParts}", delete);
        assertEquals(0, target.getPartCount());
        assertEquals(1, m_msg.getPartCount());

        m_msg.setHeaderValue("k", "w");
        // Deleting the selection of header 'h' removes only h, leaving k=w in place.
        delete = (XQMessageBulkOperation) get("${esbmsg.selectHeaders['h']}");
        delete.setAction(XQMessageBulkOperation.Action.DELETE);
        set("${esbmsg.headers}", delete);
        assertNull(m_msg.getHeaderValue("h"));
        assertEquals("w", m_msg.getHeaderValue("k"));
    }

    @Test
    public void functions() throws Exception
    {
        // Each temporary file is referenced by its file: URI.
        String props = new File(file(".properties", "k=fromFile")).toURI().toString();
        String text = new File(file(".txt", "<r><s>in</s></r>")).toURI().toString();
        String xsl = new File(file(".xsl", "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
            + "<xsl:output method='text'/><xsl:template match='/'>out:<xsl:value-of select='r/s'/></xsl:template></xsl:stylesheet>")).toURI().toString();
        assertEquals("fromFile", get("${xq:getProperties('" + props + "')['k']}"));
        assertEquals("fromFile", get("${xq:getPropertiesDynamic('" + props + "').k}"));
        assertEquals("<r><s>in</s></r>", get("${xq:readURL('" + text + "')}"));
        // "<r><s>in</s></r>" is 16 ASCII characters, so the byte array has length 16.
        assertEquals(16, ((byte[]) get("${xq:readURLAsByteArrayDynamic('" + text + "')}")).length);
        assertEquals("avb", get("${xq:strConcat('a', esbmsg.headers['h'], 'b')}"));
        // The stylesheet outputs the text "out:" followed by the value of r/s, giving "out:in".
        assertEquals("out:in", get("${xq:runAction(xq:readURLDynamic('" + text + "'), 'XSLT', '" + xsl + "')}"));

        // The header holds a DOM Element; requesting String.class turns it into its markup without
        // an XML declaration.
        m_msg.setHeaderValue("e", DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader("<r><s>in</s></r>"))).getDocumentElement());
        assertEquals("<r><s>in</s></r>", m_factory.createExpression(m_ctx, "${esbmsg.headers['e']}", String.class).getValue(m_ctx));
    }

    @Test
    public void errors()
    {
        try
        {
            get("${esbmsg.parts['none'].content}");
            fail("no such part");
        }
        catch (ELException expected)
        {
            // The error message names the missing part id.
            assertTrue(expected.getMessage().contains("none"));
        }
        try
        {
            get("${xq:getProperties('file:///no/such.properties')['k']}");
            fail("no such file");
        }
        catch (ELException expected)
        {
            // The failure surfaces as a cause whose message contains the missing file's path.
            assertTrue(expected.getCause().getMessage().contains("no/such.properties"));
        }
    }
}
