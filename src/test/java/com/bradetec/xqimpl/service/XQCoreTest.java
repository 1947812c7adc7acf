/*
 * Tests the core message, parameter, address and service-context classes, and the two core
 * services, with no broker. Before any test, a configuration is loaded into the XQConfigManager
 * singleton: endpoints Out and Faults, service Svc with a parameter, and process Proc. An address
 * factory for Svc is also built and shared by all tests. The context helper builds a service
 * context whose envelope factory addresses output to Out and faults to Faults, and queues one
 * incoming envelope per message given. Address and service tests depend on that loaded
 * configuration, while the message and parameter tests only use objects they create.
 */
package com.bradetec.xqimpl.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQAddressNotFoundException;
import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQParameters;
import com.bradetec.xq.XQPart;
import com.bradetec.xq.XQServiceException;
import com.bradetec.xqimpl.config.XQConfigManager;
import com.bradetec.xqimpl.config.XQEndpointConfig;
import com.bradetec.xqimpl.endpoint.container.InvocationEndpointManager;
import com.bradetec.xqimpl.envelope.EndpointAddressImpl;
import com.bradetec.xqimpl.envelope.EnvelopeFactory;
import com.bradetec.xqimpl.envelope.XQAddressFactoryImpl;
import com.bradetec.xqimpl.message.XQMessageFactoryImpl;
import com.bradetec.xqimpl.util.XQParametersImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.apache.activemq.command.ActiveMQQueue;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Messages, parameters, envelopes, addresses and the service context, and the two core services,
 * as the container joins them.
 */
public class XQCoreTest
{
    private static XQAddressFactoryImpl s_addresses;

    @BeforeClass
    public static void readConfiguration() throws Exception
    {
        File config = File.createTempFile("core", ".xml");
        config.deleteOnExit();
        Files.writeString(config.toPath(), "<container name='core'><endpoint name='Out'/><endpoint name='Faults'/>"
            + "<service name='Svc' class='x'><param name='greeting'>hi</param></service><process name='Proc'/></container>");
        XQConfigManager.getInstance(config.getPath());
        s_addresses = new XQAddressFactoryImpl("Svc", 1);
    }

    private static XQServiceContextImpl context(XQMessage... incoming) throws Exception
    {
        EnvelopeFactory envelopes = new EnvelopeFactory();
        envelopes.init(s_addresses);
        envelopes.addOutputAddress(s_addresses.createEndpointAddress("Out"));
        envelopes.setFaultAddress(s_addresses.createEndpointAddress("Faults"));
        XQServiceContextImpl ctx = XQServiceContextImpl.createServiceContextImpl(new XQEndpointManagerImpl(), envelopes,
            new com.bradetec.xq.XQAccessorFactory() { }, new XQMessageFactoryImpl(), s_addresses);
        for (XQMessage m : incoming)
        {
            // Called directly because this test shares the package of XQServiceContextImpl; the
            // SOAP unwrap test reaches the same method by reflection.
            ctx.addIncoming(envelopes.createDefaultEnvelope(m));
        }
        return ctx;
    }

    private static XQMessage message(String text) throws Exception
    {
        XQMessage m = new XQMessageFactoryImpl().createMessage();
        m.addPart(m.createPart(text, "text/plain"));
        return m;
    }

    @Test
    public void messageHeadersPartsAndClone() throws Exception
    {
        XQMessage m = message("one");
        m.setIntHeader("count", 3);
        m.setStringHeader("n", "42");
        XQPart two = m.createPart("<b/>", "text/xml");
        two.setContentId("two");
        two.getHeader().setValue("h", "v");
        // Inserting at index 0 puts "two" before "one", which is why "one" is read at index 1
        // below.
        m.addPartAt(two, 0);
        assertEquals(3, m.getIntHeader("count"));
        // A header stored as the string "42" can be read back as the long 42.
        assertEquals(42L, m.getLongHeader("n"));
        assertEquals("b", m.getPartAsDocument("two", false).getDocumentElement().getTagName());
        assertEquals("one", m.getPart(1).getContent());

        // Removing a part, changing a part header and changing a message header on the clone must
        // all leave the original unchanged. The original keeps its two parts, its "n" of "42", and
        // its part headers.
        XQMessage copy = (XQMessage)m.clone();
        copy.removePart("two");
        copy.getPart(0).getHeader().setValue("x", "y");
        copy.setStringHeader("n", "changed");
        assertEquals(2, m.getPartCount());
        assertEquals("42", m.getStringHeader("n"));
        assertEquals("v", m.getPart("two").getHeader().getValue("h"));
        assertNull(m.getPart(1).getHeader().getValue("x"));

        // Once the parts are gone, asking for index 0 throws XQMessageException instead of
        // returning null.
        m.removeAllParts();
        try
        {
            m.getPart(0);
            fail();
        }
        catch (XQMessageException expected)
        {
        }
        try
        {
            // The clone's "n" is now "changed", which cannot be read as an int, so this throws as
            // well.
            copy.getIntHeader("n");
            fail();
        }
        catch (XQMessageException expected)
        {
        }
    }

    @Test
    public void parametersByNameAndType() throws Exception
    {
        XQParametersImpl params = new XQParametersImpl();
        // Parameters are keyed by name and type together, so "flag" of type 1 (a string) and
        // "flag" of type 3 (an object) live side by side.
        params.setParameter("flag", 1, "true");
        params.setParameter("size", 1, "12");
        params.setParameterObject("flag", 3, Boolean.FALSE);
        assertTrue(params.getBooleanParameter("flag", 1));
        assertEquals(Boolean.FALSE, params.getParameterObject("flag", 3));
        assertEquals(12, params.getIntParameter("size", 1));
        // A missing name gives the supplied default, and false as a boolean. As an int, a missing
        // name throws XQServiceException, as checked below.
        assertEquals("dflt", params.getParameter("missing", 1, "dflt"));
        assertFalse(params.getBooleanParameter("missing", 1));
        // The info keeps the value as the string it was set with, not a parsed number.
        assertEquals("12", params.getInfo("size", 1).getValueObject());
        try
        {
            params.getIntParameter("missing", 1);
            fail();
        }
        catch (XQServiceException expected)
        {
        }
    }

    @Test
    public void addressesAreCheckedAgainstTheConfiguration() throws Exception
    {
        // An endpoint address reports type 0 and a service address type 1.
        assertEquals(0, s_addresses.createAddress("Out", "ENDPOINT").getType());
        assertEquals(1, s_addresses.createServiceAddress("Svc").getType());
        XQAddress step = s_addresses.createProcessAddress("Proc", "step2");
        // Turning an address into a string and parsing it back gives an equal address.
        assertEquals(step, s_addresses.parseAddress(step.toString()));
        // Asking for REPLY_TO with type 0 returns the same instance as getReplyToAddress.
        assertSame(s_addresses.getReplyToAddress(), s_addresses.createAddress("REPLY_TO", 0));
        assertEquals("Svc", s_addresses.getSelfAddress().getName());
        new EndpointAddressImpl("Out");
        // Each pair asks for a name that is not configured as that kind: Nope does not exist, Out
        // is an endpoint rather than a service, and Svc is a service rather than a process.
        for (String[] unknown : new String[][] { { "Nope", "ENDPOINT" }, { "Out", "SERVICE" }, { "Svc", "PROCESS" } })
        {
            try
            {
                s_addresses.createAddress(unknown[0], unknown[1]);
                fail(unknown[0]);
            }
            catch (XQAddressNotFoundException expected)
            {
            }
        }
        try
        {
            new EndpointAddressImpl("Nope");
            fail();
        }
        catch (XQAddressNotFoundException expected)
        {
        }
    }

    @Test
    public void anEndpointAddressWhoseEndpointCannotBeCreatedIsNotFound() throws Exception
    {
        // the configuration has no connection for the endpoint
        XQEndpointConfig out = XQConfigManager.getInstance(null).lookupEndpointConfig("Out");
        try
        {
            // Both the plain address and the invocation endpoint address fail with
            // XQAddressNotFoundException, not with some other error from the missing connection.
            s_addresses.createAddress(out, new ActiveMQQueue("Reply"), true);
            fail();
        }
        catch (XQAddressNotFoundException expected)
        {
        }
        try
        {
            s_addresses.createInvocationEndpointAddress(out, new ActiveMQQueue("Reply"), true, new InvocationEndpointManager());
            fail();
        }
        catch (XQAddressNotFoundException expected)
        {
        }
    }

    @Test
    public void serviceContextClonesAndTagsWhatGoesIntoItsBoxes() throws Exception
    {
        XQMessage in = message("in");
        XQServiceContextImpl ctx = context(in);
        XQEnvelope env = ctx.getNextIncoming();
        assertEquals("Out", env.getAddresses().next().getName());
        ctx.addOutgoing(env);
        ctx.addFault(in);
        // addOutgoing and addFault store clones, so the test reads the stored messages and
        // compares them with the original.
        XQMessageInternal out = (XQMessageInternal)ctx.getOutgoing().get(0).getMessage();
        XQMessageInternal fault = (XQMessageInternal)ctx.getFaults().get(0).getMessage();
        assertNotSame(in, out);
        // The outbox copy is tagged OUTBOX without LG_REPORT_FAILURE, the fault copy is tagged
        // FAULTBOX with it, and the original message gets no tag.
        assertEquals(XQServiceConstants.OUTBOX, out.getSidebandProperty(XQServiceConstants.BOX_TYPE));
        assertNull(out.getSidebandProperty(XQServiceConstants.LG_REPORT_FAILURE));
        assertEquals(XQServiceConstants.FAULTBOX, fault.getSidebandProperty(XQServiceConstants.BOX_TYPE));
        assertTrue(fault.getSidebandProperty(XQServiceConstants.LG_REPORT_FAILURE) != null);
        assertNull(((XQMessageInternal)in).getSidebandProperty(XQServiceConstants.BOX_TYPE));
        assertEquals("Faults", ctx.getFaults().get(0).getAddresses().next().getName());
        // Only one envelope was queued, so once it is taken, asking for another throws
        // NoSuchElementException.
        assertFalse(ctx.hasNextIncoming());
        try
        {
            ctx.getNextIncoming();
            fail();
        }
        catch (NoSuchElementException expected)
        {
        }
    }

    @Test
    public void defaultServiceForwardsEveryIncomingEnvelope() throws Exception
    {
        XQServiceContextImpl ctx = context(message("a"), message("b"));
        XQDefaultService service = new XQDefaultService();
        // The init context is given as a lambda that supplies empty parameters.
        service.init(() -> new XQParametersImpl());
        service.service(ctx);
        // Each incoming envelope becomes one outgoing envelope, in order, so the second holds "b".
        assertEquals(2, ctx.getOutgoing().size());
        assertEquals("b", ctx.getOutgoing().get(1).getMessage().getPart(0).getContent());
    }

    @Test
    public void terminateStepSinksOrExitsTheItinerary() throws Exception
    {
        XQServiceContextImpl sink = context(message("a"));
        XQParameters params = sink.getParameters();
        params.setParameter("MessageSink", 1, "true");
        // A message already in the outbox is dropped when the step is a sink. The outbox ends up
        // empty and ProcessTerminated is set.
        sink.addOutgoing(message("earlier"));
        new TerminateStepService().service(sink);
        assertTrue(sink.getOutgoing().isEmpty());
        assertTrue(params.getBooleanParameter("ProcessTerminated", 1));

        XQServiceContextImpl exit = context(message("b"));
        // With a step parameter and a process context, the message leaves the itinerary: its
        // outgoing envelope has no addresses, and ProcessExited is set.
        exit.getParameters().setParameter("SonicXQ.ProcessStep", 1, "Proc:exit");
        exit.setProcessContext(new XQProcessContextImpl(exit.getParameters()));
        new TerminateStepService().service(exit);
        Iterator<XQAddress> addresses = exit.getOutgoing().get(0).getAddresses();
        assertFalse(addresses.hasNext());
        assertTrue(exit.getParameters().getBooleanParameter("ProcessExited", 1));

        XQServiceContextImpl outside = context(message("c"));
        new TerminateStepService().service(outside);
        assertNull(outside.getOutgoing());
    }
}
