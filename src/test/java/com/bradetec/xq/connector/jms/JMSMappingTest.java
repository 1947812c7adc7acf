/*
 * Checks three things: the content-type override mapper, the round trip of messages through the
 * JMS message mapper, and the endpoint settings read from a container config. The class setup
 * writes an overrides file and a config whose contentTypeMappings attribute points at it, then
 * loads that config into the config manager. The endpoint test later fetches the same config with
 * a null path, so the setup must run before it.
 */
package com.bradetec.xq.connector.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bradetec.xq.XQEndpointException;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQPart;
import com.bradetec.xqimpl.config.XQConfigManager;
import com.bradetec.xqimpl.config.XQEndpointConfig;
import com.bradetec.xqimpl.message.XQMessageImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import javax.jms.BytesMessage;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The content type to JMS type overrides, the mapping of messages to JMS and back, and the JMS
 * endpoint settings.
 */
public class JMSMappingTest
{
    /**
     * URI string of the overrides file. The config's contentTypeMappings attribute and the mapper
     * built directly in the first test both use it.
     */
    private static String s_overrides;

    @BeforeClass
    public static void writeConfiguration() throws Exception
    {
        File overrides = File.createTempFile("mappings", ".properties");
        overrides.deleteOnExit();
        Files.writeString(overrides.toPath(), "text/xml=BYTES\ntext/*=XML\nimage/png=text\n");
        s_overrides = overrides.toURI().toString();
        File config = File.createTempFile("jms", ".xml");
        config.deleteOnExit();
        Files.writeString(config.toPath(), "<container name='jms' contentTypeMappings='" + s_overrides + "'>"
            + "<endpoint name='Q'><param name='destination'>Q</param><param name='jmsPriority'>7</param>"
            + "<param name='sharedSubscriptions'>false</param></endpoint></container>");
        // Registers this config; the endpoint test gets it back with getInstance(null).
        XQConfigManager.getInstance(config.getPath());
    }

    @Test
    public void overridesMatchExactThenBaseTypeThenNothing()
    {
        ContentTypeJMSMapperImpl mapper = new ContentTypeJMSMapperImpl(s_overrides);
        assertEquals(ContentTypeJMSMapperConstants.JMSMessageType.BYTES, mapper.getMatchedJMSMessageType("text/xml; charset=UTF-8"));
        assertEquals(ContentTypeJMSMapperConstants.JMSMessageType.XML, mapper.getMatchedJMSMessageType("text/plain"));
        assertEquals(ContentTypeJMSMapperConstants.JMSMessageType.UNKNOWN, mapper.getMatchedJMSMessageType("image/png"));
        // Neither an exact nor a base-type entry covers application/json, so the result is
        // UNKNOWN.
        assertEquals(ContentTypeJMSMapperConstants.JMSMessageType.UNKNOWN, mapper.getMatchedJMSMessageType("application/json"));
        // An overrides location that cannot be read is expected to leave the mapper with no
        // mappings rather than throw.
        assertFalse(new ContentTypeJMSMapperImpl("file:///no/such/file").hasMappings());
    }

    @Test
    public void messagesMapToJMSAndBack() throws Exception
    {
        XQJMSMessageMapper mapper = XQJMSMessageMapper.create();
        XQMessage xml = new XQMessageImpl();
        xml.addPart(xml.createPart("<a/>", "text/xml"));
        xml.setIntHeader("n", 5);
        // A single text/xml part is expected to go out as a BytesMessage.
        BytesMessage bytes = (BytesMessage)mapper.translateInput(xml, null);
        // A newly written BytesMessage is write-only in JMS. reset switches it to read mode at the
        // start of the body, which the output mapping needs to read it back.
        bytes.reset();
        XQMessage back = mapper.translateOutput(bytes, null);
        // Content returns as bytes, so it is decoded as UTF-8 for the comparison. The content type
        // and the int header n must survive as well.
        assertEquals("<a/>", new String((byte[])back.getPart(0).getContent(), "UTF-8"));
        assertEquals("text/xml", back.getPart(0).getContentType());
        assertEquals(5, back.getIntHeader("n"));

        XQMessage plain = new XQMessageImpl();
        plain.addPart(plain.createPart("hi", "application/x-custom"));
        // A single part of a type with no mapping is expected to go out as a TextMessage.
        assertEquals("hi", ((TextMessage)mapper.translateInput(plain, null)).getText());

        XQPart second = plain.createPart(new byte[] { 1, 2 }, "application/octet-stream");
        second.setContentId("bin");
        second.getHeader().setValue("h", "v");
        plain.addPart(second);
        // With two parts, the input side is expected to give an ObjectMessage. The output side
        // restores both parts, so content id "bin" still finds the second part with its header h.
        XQMessage parts = mapper.translateOutput((ObjectMessage)mapper.translateInput(plain, null), null);
        assertEquals(2, parts.getPartCount());
        assertEquals("v", parts.getPart("bin").getHeader().getValue("h"));
    }

    @Test
    public void endpointSettingsWithTheirDefaults() throws Exception
    {
        XQEndpointConfig config = XQConfigManager.getInstance(null).lookupEndpointConfig("Q");
        // Priority 7 and shared subscriptions false come from the config. Delivery mode 1, a send
        // timeout of 3600000 ms (one hour) and concurrent durable subscribers are expected
        // defaults for settings the config leaves out.
        JMSEndpointCfg cfg = new JMSEndpointCfg(config, null);
        assertEquals(7, cfg.getPriority());
        assertFalse(cfg.isSharedSubscriptions());
        assertEquals(1, cfg.getDeliveryMode());
        assertEquals(3600000L, cfg.getSendTimeout());
        assertTrue(cfg.isConcurrentDurableSubscriber());
        HashMap<String,Object> selectors = new HashMap<String,Object>();
        selectors.put("app", "x = 1");
        // The selectors are set on the live parameters after cfg was built. getSelector is
        // therefore expected to read them when called rather than copy them at construction.
        config.getParameters().setParameterObject("selectors", 3, selectors);
        assertEquals("x = 1", cfg.getSelector("app"));
        try
        {
            // A key with no selector entry is expected to throw XQEndpointException.
            cfg.getSelector("other");
            fail();
        }
        catch (XQEndpointException expected)
        {
        }
    }
}
