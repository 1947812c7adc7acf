/*
 * Starts one container on an embedded broker with three services: Default, Sink and Fail. It then
 * sends JMS messages to their entry queues and reads the exit, fault and rejected-message queues.
 * The fixture is static, so all tests share the broker and its queues. Each test uses its own
 * entry queue, or its own message text on the shared Fail queues. One test stays inside the JVM
 * and counts holders of a transient endpoint through EndpointManager.
 */
package com.bradetec.xqimpl.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQException;
import com.bradetec.xq.XQInitContext;
import com.bradetec.xq.XQService;
import com.bradetec.xq.XQServiceContext;
import com.bradetec.xq.XQServiceException;
import com.bradetec.xqimpl.config.XQConfigManager;
import com.bradetec.xqimpl.endpoint.container.Endpoint;
import com.bradetec.xqimpl.endpoint.container.EndpointManager;
import com.bradetec.xqimpl.envelope.StandaloneXQAddressFactoryImpl;
import com.bradetec.xqimpl.envelope.XQAddressFactoryImpl;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.jms.TextMessage;

import org.apache.activemq.command.ActiveMQQueue;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The container on an embedded broker: services deployed from the configuration, dispatch to
 * exit, fault and rejected-message endpoints.
 */
public class XQContainerTest
{
    private static ContainerFixture s_fixture;

    /**
     * Throws or faults when the message says so, else addresses it to an endpoint nobody
     * configured.
     */
    public static class FailingService implements XQService
    {
        public void init(XQInitContext ctx)
        {
        }

        public void service(XQServiceContext ctx) throws XQServiceException
        {
            XQEnvelope env = ctx.getNextIncoming();
            try
            {
                // The text of the first part picks the outcome. "throw" raises an exception and
                // "fault" goes to the fault box. Any other text is re-addressed to "nowhere",
                // which the configuration does not define.
                Object content = env.getMessage().getPart(0).getContent();
                if ("throw".equals(content))
                {
                    // Thrown to the container, which sends the message to Fail.RME; the test
                    // expects this text inside the reject reason.
                    throw new XQServiceException("failed on purpose");
                }
                if ("fault".equals(content))
                {
                    // The early return keeps a faulted message out of the outbox.
                    ctx.addFault(env.getMessage());
                    return;
                }
                // The configured addresses are cleared first, so the unknown endpoint is the only
                // target and the send must fail.
                env.clearAddresses();
                env.addAddress(new StandaloneXQAddressFactoryImpl().createEndpointAddress("nowhere"));
            }
            catch (XQException e)
            {
                throw new XQServiceException(e);
            }
            ctx.addOutgoing(env);
        }

        public void destroy()
        {
        }
    }

    @BeforeClass
    public static void start() throws Exception
    {
        // Each endpoint reads the queue of its own name. Fail has a fault and an rme endpoint but
        // no exit, so a normal reply has no configured place to go.
        String body = ContainerFixture.endpoint("Default.Entry") + ContainerFixture.endpoint("Default.Exit")
            + ContainerFixture.endpoint("Sink.Entry") + ContainerFixture.endpoint("Sink.Exit")
            + ContainerFixture.endpoint("Fail.Entry") + ContainerFixture.endpoint("Fail.RME") + ContainerFixture.endpoint("Fail.Fault")
            + "<service name='Default' class='com.bradetec.xqimpl.service.XQDefaultService' entry='Default.Entry' exit='Default.Exit'>"
            + "<param name='messageText'>hello from Default</param></service>"
            + "<service name='Sink' class='com.bradetec.xqimpl.service.TerminateStepService' entry='Sink.Entry' exit='Sink.Exit'>"
            + "<param name='MessageSink'>true</param></service>"
            + "<service name='Fail' class='" + FailingService.class.getName() + "' entry='Fail.Entry' fault='Fail.Fault' rme='Fail.RME'/>";
        s_fixture = new ContainerFixture(body);
    }

    @AfterClass
    public static void stop() throws Exception
    {
        s_fixture.stop();
    }

    @Test
    public void defaultServicePrintsAndForwardsToItsExit() throws Exception
    {
        // System.out is swapped to capture what Default prints from its messageText parameter. It
        // is restored in finally before the assertion, so a failure cannot leave output
        // redirected.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try
        {
            TextMessage in = s_fixture.text("<order id='1'/>");
            in.setStringProperty("customer", "ACME");
            s_fixture.send("Default.Entry", in);
            // Up to 10 seconds for the round trip. The message must come back with its text and
            // the customer property unchanged, and with INTRACONTAINER_SENDER naming the service.
            TextMessage exit = (TextMessage)s_fixture.receive("Default.Exit", 10000);
            assertNotNull(exit);
            assertEquals("<order id='1'/>", exit.getText());
            assertEquals("ACME", exit.getStringProperty("customer"));
            assertEquals("Default", exit.getStringProperty(XQServiceConstants.INTRACONTAINER_SENDER));
        }
        finally
        {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("hello from Default"));
    }

    @Test
    public void aTransientEndpointLastsUntilItsLastHolderDestroysIt() throws Exception
    {
        // An address for a queue that no endpoint in the configuration names registers a transient
        // endpoint "Transient.Q", built from the Default.Exit endpoint's configuration.
        new XQAddressFactoryImpl(null, 0).createAddress(XQConfigManager.getInstance(null).lookupEndpointConfig("Default.Exit"),
            new ActiveMQQueue("Transient.Q"), false);
        EndpointManager manager = EndpointManager.getInstance();
        // Each lookup counts as a holder: after one of the two is destroyed the endpoint is still
        // defined, and it goes away only with the second.
        Endpoint first = (Endpoint)manager.getTransientEndpoint("Transient.Q");
        Endpoint second = (Endpoint)manager.getTransientEndpoint("Transient.Q");
        first.destroy();
        assertTrue(manager.isEndpointDefined("Transient.Q"));
        second.destroy();
        assertFalse(manager.isEndpointDefined("Transient.Q"));
    }

    @Test
    public void terminateStepAsSinkConsumesTheMessage() throws Exception
    {
        s_fixture.send("Sink.Entry", s_fixture.text("gone"));
        // A sink drops the message, so nothing may reach Sink.Exit within 1.5 seconds.
        assertNull(s_fixture.receive("Sink.Exit", 1500));
    }

    @Test
    public void faultsGoToTheFaultEndpoint() throws Exception
    {
        s_fixture.send("Fail.Entry", s_fixture.text("fault"));
        assertEquals("fault", ((TextMessage)s_fixture.receive("Fail.Fault", 10000)).getText());
        // Once the fault has arrived, a short wait shows that no copy was also rejected.
        assertNull(s_fixture.receive("Fail.RME", 500));
    }

    @Test
    public void failuresGoToTheRejectedMessageEndpoint() throws Exception
    {
        s_fixture.send("Fail.Entry", s_fixture.text("throw"));
        TextMessage thrown = (TextMessage)s_fixture.receive("Fail.RME", 10000);
        assertEquals("throw", thrown.getText());
        // The rejected message carries the exception text in REJECT_REASON and the failing
        // service's name in REJECT_SERVICE.
        assertTrue(thrown.getStringProperty(RMEMessage.REJECT_REASON).contains("failed on purpose"));
        assertEquals("Fail", thrown.getStringProperty(RMEMessage.REJECT_SERVICE));

        // The second failure is a send to the undefined "nowhere" address; its reject reason names
        // that endpoint.
        s_fixture.send("Fail.Entry", s_fixture.text("unknown address"));
        TextMessage unsent = (TextMessage)s_fixture.receive("Fail.RME", 10000);
        assertEquals("unknown address", unsent.getText());
        assertTrue(unsent.getStringProperty(RMEMessage.REJECT_REASON).contains("nowhere"));
    }
}
