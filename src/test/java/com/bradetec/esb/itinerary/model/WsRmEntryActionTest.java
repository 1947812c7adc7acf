/*
 * Runs a two-step process on a test container and checks which WS-Addressing and WS-RM SOAP
 * headers of a request reach its steps. The class setup writes a process definition whose steps a
 * and b both call the Record service, starts one ContainerFixture shared by both tests, and stops
 * it after them. Record copies the WS-RM parameters of its step into message headers, so the
 * message read from RM.Exit carries what the last step, b, saw. A request whose action is the
 * WS-Addressing fault action is expected to go to a fault topic instead of reaching RM.Exit.
 */
package com.bradetec.esb.itinerary.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQException;
import com.bradetec.xq.XQInitContext;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQParameters;
import com.bradetec.xq.XQService;
import com.bradetec.xq.XQServiceContext;
import com.bradetec.xq.XQServiceException;
import com.bradetec.xqimpl.service.ContainerFixture;
import com.bradetec.xqimpl.ws.addressing.WSAHeaders;
import com.bradetec.xqimpl.ws.addressing.WSEndpointReferenceImpl;
import com.bradetec.xqimpl.ws.rm.SequenceMap;

import java.io.File;
import java.nio.file.Files;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SOAP requests with WS-Addressing and WS-RM headers entering a process of two steps.
 */
public class WsRmEntryActionTest
{
    /**
     * Shared by both tests: set in start and stopped in stop, so no test may stop it itself.
     */
    private static ContainerFixture s_fixture;

    /**
     * Puts the WS-RM parameters of its step into headers of the message.
     */
    public static class Record implements XQService
    {
        public void init(XQInitContext ctx)
        {
        }

        /**
         * Headers of the same names are written again at each step, so after step a and then step
         * b the outgoing message holds step b's values. The test expects the WSAHeaders parameter
         * to be present at every step of this process.
         */
        public void service(XQServiceContext ctx) throws XQServiceException
        {
            XQEnvelope env = ctx.getNextIncoming();
            try
            {
                XQMessage msg = env.getMessage();
                XQParameters params = ctx.getParameters();
                msg.setStringHeader("sequenceMap", params.getParameter("SonicESB.RM.SequenceMap", 1));
                msg.setStringHeader("action", ((WSAHeaders)params.getParameterObject("SonicESB.RM.WSAHeaders", 3)).getAction().toString());
                msg.setStringHeader("step", params.getParameter("SonicXQ.ProcessStep", 1));
                ctx.addOutgoing(env);
            }
            catch (XQException e)
            {
                // Turns any XQException from reading the message or parameters into a service
                // failure for the container.
                throw new XQServiceException(e);
            }
        }

        public void destroy()
        {
        }
    }

    @BeforeClass
    public static void start() throws Exception
    {
        // The definition goes to a temp file because the fixture's process element refers to it by
        // path; deleteOnExit removes it when the JVM ends.
        File definition = File.createTempFile("wsrm", ".xml");
        definition.deleteOnExit();
        Files.writeString(definition.toPath(), "<process><exit type='ENDPOINT' endpoint_ref='RM.Exit'/>"
            + "<step name='a'><endpoint type='SERVICE' endpoint_ref='Record'/></step>"
            + "<step name='b'><endpoint type='SERVICE' endpoint_ref='Record'/></step></process>");
        // Requests go in at RM.Entry, and the tests read results at RM.Exit, the exit endpoint
        // named in the definition.
        s_fixture = new ContainerFixture(ContainerFixture.endpoint("RM.Entry") + ContainerFixture.endpoint("RM.Exit")
            + "<service name='Record' class='" + Record.class.getName() + "'/>"
            + "<process name='RM' definition='" + definition + "' entry='RM.Entry'/>");
    }

    @AfterClass
    public static void stop() throws Exception
    {
        s_fixture.stop();
    }

    /**
     * Builds a SOAP 1.1 envelope with Action, MessageID, To, ReplyTo and a wsrm:Sequence whose
     * identifier is always urn:seq-1. The number becomes both the MessageID suffix and the
     * MessageNumber, e.g. number 2 gives uuid:2 and MessageNumber 2.
     */
    private static TextMessage request(String action, int number) throws Exception
    {
        TextMessage message = s_fixture.text("<soapenv:Envelope xmlns:soapenv='http://schemas.xmlsoap.org/soap/envelope/'"
            + " xmlns:wsa='http://schemas.xmlsoap.org/ws/2004/08/addressing' xmlns:wsrm='http://schemas.xmlsoap.org/ws/2005/02/rm'>"
            + "<soapenv:Header><wsa:Action>" + action + "</wsa:Action><wsa:MessageID>uuid:" + number + "</wsa:MessageID>"
            + "<wsa:To>http://localhost/echo</wsa:To><wsa:ReplyTo><wsa:Address>http://client/reply</wsa:Address></wsa:ReplyTo>"
            + "<wsrm:Sequence><wsrm:Identifier>urn:seq-1</wsrm:Identifier><wsrm:MessageNumber>" + number + "</wsrm:MessageNumber></wsrm:Sequence>"
            + "</soapenv:Header><soapenv:Body><echo>hi</echo></soapenv:Body></soapenv:Envelope>");
        // The fault test checks this property again on the fault message, so it must be set here.
        message.setStringProperty("X-HTTP-SOAPVersion", "1.1");
        return message;
    }

    @Test
    public void theSequenceAndHeadersOfEachRequestReachTheLaterStep() throws Exception
    {
        // The sequence map is looked up by this address, which matches the wsa:ReplyTo address of
        // every request.
        WSEndpointReferenceImpl replyTo = new WSEndpointReferenceImpl("http://client/reply");
        // Two requests of the same sequence go through in turn. Each must reach step b with the
        // number it was sent with, e.g. the second gives sequence number 2. The map still holds
        // one entry, because both requests share urn:seq-1 and the reply address.
        for (int number = 1; number <= 2; number++)
        {
            s_fixture.send("RM.Entry", request("urn:echo", number));
            TextMessage out = (TextMessage)s_fixture.receive("RM.Exit", 10000);
            assertNotNull(out);
            // The step value is the process name and the step name joined by a colon, so RM:b
            // shows that step b handled the message last.
            assertEquals("RM:b", out.getStringProperty("step"));
            assertEquals("urn:echo", out.getStringProperty("action"));
            SequenceMap map = new SequenceMap(out.getStringProperty("sequenceMap"));
            assertEquals(1, map.size());
            assertEquals("urn:seq-1", map.getSequence(replyTo).getSequenceID());
            assertEquals(number, map.getSequence(replyTo).getSequenceNumber());
        }
    }

    @Test
    public void aFaultActionGoesToTheFaultTopicAndStops() throws Exception
    {
        progress.message.jclient.ConnectionFactory factory = new progress.message.jclient.ConnectionFactory();
        factory.setBrokerURL(s_fixture.url);
        Connection connection = factory.createConnection();
        try
        {
            connection.start();
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            // The consumer is created and the connection started before the request is sent. A JMS
            // topic subscriber receives only messages published after it exists, and a consumer
            // gets nothing until its connection starts.
            MessageConsumer faults = session.createConsumer(session.createTopic("SonicESB.AsynchronousWSFault"));
            s_fixture.send("RM.Entry", request("http://schemas.xmlsoap.org/ws/2004/08/addressing/fault", 3));
            TextMessage fault = (TextMessage)faults.receive(10000);
            assertNotNull(fault);
            assertEquals("1.1", fault.getStringProperty("X-HTTP-SOAPVersion"));
            // A one-second wait on RM.Exit must come back empty, which shows that the fault
            // request was not passed through the steps.
            assertNull(s_fixture.receive("RM.Exit", 1000));
        }
        finally
        {
            // Closing the connection also closes its session and consumer.
            connection.close();
        }
    }
}
