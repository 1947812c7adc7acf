/*
 * Deploys processes, services and endpoints into one container on an embedded broker before the
 * tests and stops it after them. Each test sends a JMS message to a process entry endpoint and
 * reads what arrives at its exit, at RME, at a handler's exit or at a tracking endpoint. Process
 * definitions are written to temporary files and referenced from the container XML that the helper
 * methods assemble as strings. Every service step runs Append, so the resulting text shows which
 * steps ran and in what order. The last test in the file parses and serializes a definition
 * without the container.
 */
package com.bradetec.esb.itinerary.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.bradetec.esb.itinerary.def.ESBProcessDefFactory;
import com.bradetec.esb.itinerary.model.ESBProcess;
import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQException;
import com.bradetec.xq.XQInitContext;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQProcessContinuation;
import com.bradetec.xq.XQService;
import com.bradetec.xq.XQServiceContext;
import com.bradetec.xq.XQServiceException;
import com.bradetec.xqimpl.service.ContainerFixture;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Processes deployed in a container on an embedded broker and run from their entry endpoints.
 */
public class ItineraryEngineTest
{
    /**
     * Built in start and stopped in stop; every send and receive in the tests goes through it.
     */
    private static ContainerFixture s_fixture;

    /**
     * Appends its suffix to the text, records the step it runs as in the header "step" and the
     * application in "app"; it throws when the header "failAt" names its suffix, the suffix
     * "split" makes two messages of the text, and "park" sends the message to the continuation
     * of the process Resume at its step c.
     */
    public static class Append implements XQService
    {
        /**
         * Read from the service's "suffix" parameter; "-a" turns the text "x" into "x-a", while
         * "split" and "park" select the special behaviours.
         */
        private String m_suffix;

        public void init(XQInitContext ctx)
        {
            m_suffix = ctx.getParameters().getParameter("suffix", 1);
        }

        public void service(XQServiceContext ctx) throws XQServiceException
        {
            XQEnvelope env = ctx.getNextIncoming();
            try
            {
                XQMessage msg = env.getMessage();
                String text = (String)msg.getPart(0).getContent();
                // The check runs before the step and app headers are set, and a message without
                // "failAt" simply does not match.
                if (m_suffix.equals(msg.getStringHeader("failAt")))
                {
                    throw new XQServiceException("failed on purpose");
                }
                // The subprocess test expects this parameter to hold the complete step path, such
                // as "Outer:inner/Inner:b", and the app header to hold the inner process name.
                msg.setStringHeader("step", ctx.getParameters().getParameter("SonicXQ.ProcessStep", 1));
                msg.setStringHeader("app", ctx.getParameters().getParameter("SonicXQ.ApplicationName", 1));
                if ("park".equals(m_suffix))
                {
                    // Clearing the addresses makes the continuation the only destination, and the
                    // text is left unchanged. That is why Resume ends as "r-c": step a parks the
                    // message, and step b is skipped because the process resumes at c.
                    env.clearAddresses();
                    env.addAddress(ctx.getProcessContinuationAddress(new XQProcessContinuation()
                    {
                        public String getProcessName()
                        {
                            return "Resume";
                        }

                        public String getStepName()
                        {
                            return "c";
                        }
                    }));
                    ctx.addOutgoing(env);
                    return;
                }
                // "split" turns "f" into "f1" and "f2"; any other suffix gives one text, such as
                // "x" plus "-b" giving "x-b".
                String[] texts = "split".equals(m_suffix) ? new String[] { text + "1", text + "2" } : new String[] { text + m_suffix };
                for (String t : texts)
                {
                    // Each output is a clone, so it keeps the headers just set but carries only
                    // its own single text part.
                    XQMessage out = (XQMessage)msg.clone();
                    out.removeAllParts();
                    out.addPart(out.createPart(t, "text/plain"));
                    // The envelope is cloned too, so each output keeps the addresses of the
                    // incoming envelope.
                    XQEnvelope outEnv = (XQEnvelope)env.clone();
                    outEnv.setMessage(out);
                    ctx.addOutgoing(outEnv);
                }
            }
            catch (XQException e)
            {
                // The container only sees service failures, so a message API error is rethrown
                // wrapped in a service exception.
                throw new XQServiceException(e);
            }
        }

        public void destroy()
        {
        }
    }

    private static String process(String name, String definition) throws Exception
    {
        return process(name, definition, "");
    }

    /**
     * Writes the definition to a temporary file and returns the container XML for the process. The
     * process has the entry "name.Entry", and the XML also declares the endpoints "name.Entry" and
     * "name.Exit". For "Two", the result declares Two.Entry and Two.Exit, and any extra
     * attributes, such as tracking settings, go inside the process tag.
     */
    private static String process(String name, String definition, String attributes) throws Exception
    {
        File file = File.createTempFile(name, ".xml");
        file.deleteOnExit();
        Files.writeString(file.toPath(), definition);
        return "<process name='" + name + "' definition='" + file.getPath() + "' entry='" + name + ".Entry' " + attributes + "/>"
            + ContainerFixture.endpoint(name + ".Entry") + ContainerFixture.endpoint(name + ".Exit");
    }

    private static String service(String name, String suffix)
    {
        return "<service name='" + name + "' class='" + Append.class.getName() + "'><param name='suffix'>" + suffix + "</param></service>";
    }

    private static String step(String name, String type, String ref)
    {
        // endpoint_ref is double-quoted, so expression references such as
        // "${esbmsg.headers['svc']}", which contain single quotes, fit unchanged.
        return "<step name='" + name + "'><endpoint type='" + type + "' endpoint_ref=\"" + ref + "\"/></step>";
    }

    /**
     * %s takes the process name, so a definition using this exits to "name.Exit" and sends
     * rejected messages to RME. Inner leaves it out, and its result goes back to Outer.
     */
    private static final String EXIT = "<exit type='ENDPOINT' endpoint_ref='%s.Exit'/><rme type='ENDPOINT' endpoint_ref='RME'/>";

    @BeforeClass
    public static void start() throws Exception
    {
        // Besides the processes: Default's exit names Two, so Default's output starts that
        // process. Stop and Faulty use the internal terminate step and a fault handler process,
        // and Unknown points at the undeployed service Nowhere. Leave is a TerminateStepService
        // with MessageSink off. Tracked2, Tracked4, Ended and Left each report to a tracking
        // endpoint of their own.
        s_fixture = new ContainerFixture(ContainerFixture.endpoint("RME") + ContainerFixture.endpoint("Default.Entry")
            + service("A", "-a") + service("B", "-b") + service("C", "-c") + service("Split", "split") + service("Park", "park")
            + "<service name='Default' class='com.bradetec.xqimpl.service.XQDefaultService' entry='Default.Entry' exit='Two'/>"
            + process("Two", "<process>" + String.format(EXIT, "Two") + step("a", "SERVICE", "A") + step("b", "SERVICE", "B") + "</process>")
            + process("Empty", "<process>" + String.format(EXIT, "Empty") + "</process>")
            + process("Dynamic", "<process>" + String.format(EXIT, "Dynamic") + step("pick", "EXPRESSION", "${esbmsg.headers['svc']}") + "</process>")
            + process("Stop", "<process>" + String.format(EXIT, "Stop") + step("a", "SERVICE", "A") + step("stop", "SERVICE", "InternalStep.Terminate") + step("b", "SERVICE", "B") + "</process>")
            + process("Fan", "<process>" + String.format(EXIT, "Fan") + step("split", "SERVICE", "Split") + step("b", "SERVICE", "B") + "</process>")
            + process("Handler", "<process>" + String.format(EXIT, "Handler") + step("b", "SERVICE", "B") + "</process>")
            + process("Faulty", "<process>" + String.format(EXIT, "Faulty") + "<step name='a'><endpoint type='SERVICE' endpoint_ref='A'/>"
                + "<faultHandler type='PROCESS' endpoint_ref='Handler'/></step></process>")
            + process("Inner", "<process>" + step("b", "SERVICE", "B") + "</process>")
            + process("Outer", "<process>" + String.format(EXIT, "Outer") + step("a", "SERVICE", "A") + step("inner", "PROCESS", "Inner") + "</process>")
            + process("Resume", "<process>" + String.format(EXIT, "Resume") + step("a", "SERVICE", "Park") + step("b", "SERVICE", "B") + step("c", "SERVICE", "C") + "</process>")
            + process("Tracked2", "<process>" + String.format(EXIT, "Tracked2") + step("a", "SERVICE", "A") + "</process>",
                "trackingLevel='2' trackingEndpoint='Tracking2'") + ContainerFixture.endpoint("Tracking2")
            + process("Tracked4", "<process>" + String.format(EXIT, "Tracked4") + step("a", "SERVICE", "A") + "</process>",
                "trackingLevel='4' trackingEndpoint='Tracking4'") + ContainerFixture.endpoint("Tracking4")
            + process("Unknown", "<process>" + String.format(EXIT, "Unknown") + step("x", "SERVICE", "Nowhere") + "</process>")
            + "<service name='Leave' class='com.bradetec.xqimpl.service.TerminateStepService'><param name='MessageSink'>false</param></service>"
            + process("Ended", "<process>" + String.format(EXIT, "Ended") + step("end", "EXPRESSION", "${esbmsg.headers['svc']}") + "</process>",
                "trackingLevel='1' trackingEndpoint='TrackingEnded'") + ContainerFixture.endpoint("TrackingEnded")
            + process("Left", "<process>" + String.format(EXIT, "Left") + step("a", "SERVICE", "A") + step("leave", "SERVICE", "Leave")
                + step("b", "SERVICE", "B") + "</process>", "trackingLevel='1' trackingEndpoint='TrackingLeft'") + ContainerFixture.endpoint("TrackingLeft"));
    }

    @AfterClass
    public static void stop() throws Exception
    {
        s_fixture.stop();
    }

    private static String run(String process, TextMessage message, String queue) throws Exception
    {
        // Waits up to 5000 ms for a text message on the queue, and fails with the queue name when
        // none arrives.
        s_fixture.send(process + ".Entry", message);
        TextMessage out = (TextMessage)s_fixture.receive(queue, 5000);
        assertNotNull("nothing arrived at " + queue, out);
        return out.getText();
    }

    @Test
    public void twoServiceStepsRunInTurnAndReachTheExit() throws Exception
    {
        // "x" passes A, then B, in step order.
        assertEquals("x-a-b", run("Two", s_fixture.text("x"), "Two.Exit"));
    }

    @Test
    public void aServiceExitNamingAProcessStartsIt() throws Exception
    {
        // The Default service's exit names the process Two, so the text "d" runs through A and B.
        s_fixture.send("Default.Entry", s_fixture.text("d"));
        assertEquals("d-a-b", ((TextMessage)s_fixture.receive("Two.Exit", 5000)).getText());
    }

    @Test
    public void anEmptyProcessPassesItsInputToItsExit() throws Exception
    {
        // With no steps, the input goes straight to the exit unchanged.
        assertEquals("e", run("Empty", s_fixture.text("e"), "Empty.Exit"));
    }

    @Test
    public void anExpressionStepTakesTheServiceThatEachMessageNames() throws Exception
    {
        // The step's expression reads the "svc" header, so each message picks its own service: "x"
        // with A gives "x-a", and "y" with B gives "y-b".
        TextMessage toA = s_fixture.text("x");
        toA.setStringProperty("svc", "A");
        TextMessage toB = s_fixture.text("y");
        toB.setStringProperty("svc", "B");
        assertEquals("x-a", run("Dynamic", toA, "Dynamic.Exit"));
        assertEquals("y-b", run("Dynamic", toB, "Dynamic.Exit"));
    }

    @Test
    public void aTerminateStepEndsTheProcess() throws Exception
    {
        s_fixture.send("Stop.Entry", s_fixture.text("t"));
        // After the terminate step, nothing reaches the exit within 1500 ms, and nothing is
        // rejected to RME either.
        assertNull(s_fixture.receive("Stop.Exit", 1500));
        assertNull(s_fixture.receive("RME", 100));
    }

    @Test
    public void aStepWithSeveralOutputsFansOutAndEachBranchReachesTheExit() throws Exception
    {
        s_fixture.send("Fan.Entry", s_fixture.text("f"));
        Set<String> texts = new HashSet<String>();
        // The two branches may arrive in either order, so they are compared as a set.
        texts.add(((TextMessage)s_fixture.receive("Fan.Exit", 5000)).getText());
        texts.add(((TextMessage)s_fixture.receive("Fan.Exit", 5000)).getText());
        assertEquals(Set.of("f1-b", "f2-b"), texts);
    }

    @Test
    public void aFailingStepGoesToItsFaultHandlerProcess() throws Exception
    {
        TextMessage message = s_fixture.text("f");
        // "failAt" set to "-a" makes A throw. The handler process then runs B on the unchanged
        // text "f", which gives "f-b", and the rejected message carries a reject reason header.
        message.setStringProperty("failAt", "-a");
        s_fixture.send("Faulty.Entry", message);
        Message out = s_fixture.receive("Handler.Exit", 5000);
        assertEquals("f-b", ((TextMessage)out).getText());
        assertNotNull(out.getStringProperty("XQ.RejectReason"));
    }

    @Test
    public void aSubProcessRunsAsAStepWithItsCompleteStepName() throws Exception
    {
        s_fixture.send("Outer.Entry", s_fixture.text("s"));
        Message out = s_fixture.receive("Outer.Exit", 5000);
        assertEquals("s-a-b", ((TextMessage)out).getText());
        // B sets this header while running inside Inner, so it shows the outer step followed by
        // the inner step.
        assertEquals("Outer:inner/Inner:b", out.getStringProperty("step"));
        assertEquals("Inner", out.getStringProperty("app"));
    }

    @Test
    public void aMessageSentToAContinuationResumesTheProcessAtItsStep() throws Exception
    {
        assertEquals("r-c", run("Resume", s_fixture.text("r"), "Resume.Exit"));
    }

    @Test
    public void aStepWhoseServiceIsNotDeployedIsRejected() throws Exception
    {
        // The message reaches RME with its text unchanged and a reject reason, and nothing reaches
        // the exit.
        s_fixture.send("Unknown.Entry", s_fixture.text("u"));
        Message out = s_fixture.receive("RME", 5000);
        assertEquals("u", ((TextMessage)out).getText());
        assertNotNull(out.getStringProperty("XQ.RejectReason"));
        assertNull(s_fixture.receive("Unknown.Exit", 100));
    }

    @Test
    public void aDefinitionParsesAndSerializesBackTheSame() throws Throwable
    {
        // The assertions compare strings, so this text has to match the serializer's output
        // exactly, including double quotes, attribute order and the &quot; escapes.
        String definition = "<process name=\"Round\"><exit type=\"ENDPOINT\" endpoint_ref=\"Out\"/><fault type=\"ENDPOINT\" endpoint_ref=\"F\"/>"
            + "<rme type=\"ENDPOINT\" endpoint_ref=\"RME\"/><step name=\"a\"><endpoint type=\"SERVICE\" endpoint_ref=\"A\"/>"
            + "<faultHandler endpoint_ref=\"${esbmsg.headers[&quot;fh&quot;]}\" type=\"EXPRESSION\"/><namespace prefix=\"p\" uri=\"urn:p\"/>"
            + "<inputMapping source=\"${esbmsg.headers['h']}\" target=\"${esbpStepInMsg.parts['h']}\"/>"
            + "<outputMapping source=\"${esbpStepOutMsg.parts[0].content}\" target=\"${esbmsg.parts[0].content}\" action=\"XSLT\" resource=\"out.xsl\"/>"
            + "<faultMapping source=\"${esbmsg.selectHeaders['s']}\" target=\"${esbmsg.headers}\" action=\"DELETE\"/></step>"
            + "<step name=\"pick\"><endpoint type=\"EXPRESSION\" endpoint_ref=\"${esbmsg.headers['svc']}\"/></step>"
            + "<step name=\"stop\"><endpoint type=\"SERVICE\" endpoint_ref=\"InternalStep.Terminate\"/></step></process>";
        String once = serialize(parse(definition));
        // The first comparison checks that serializing reproduces the input; the second checks
        // that reparsing the output gives the same text again.
        assertEquals(definition, once);
        assertEquals(once, serialize(parse(once)));
    }

    private static ESBProcess parse(String definition)
    {
        // Parses from a process resource made directly from the definition text rather than from a
        // file.
        return (ESBProcess)new ESBProcessDefFactory().getProcessDefParser().parse(
            new com.bradetec.esb.itinerary.def.ESBProcessResourceFactory().createProcessResource(null, null, definition));
    }

    private static String serialize(ESBProcess process) throws Throwable
    {
        StringWriter out = new StringWriter();
        // Serialization starts from the process's initial node and writes into the StringWriter.
        new ESBProcessDefFactory().getProcessDefSerializer().serialize(process.getInitialNode(), process, out);
        return out.toString();
    }

    /**
     * @return the names of the count events of the process that arrive at the queue, which
     *         carry no message; no more arrive
     */
    private static List<String> events(String queue, String process, int count) throws Exception
    {
        List<String> events = new ArrayList<String>();
        for (int i = 0; i < count; i++)
        {
            String event = ((TextMessage)s_fixture.receive(queue, 5000)).getText();
            // Below level 4 an event holds no message headers.
            assertFalse(event, event.contains("xqMessageHeaders"));
            // The regex keeps only the event attribute's value, so a text containing
            // event="SERVICE_ENTRY" yields SERVICE_ENTRY; (?s) lets .* span line breaks.
            events.add(event.replaceAll("(?s).*event=\"(\\w+)\".*", "$1"));
            assertTrue(event, event.contains("process=\"" + process + "\""));
        }
        // A further 200 ms wait must find nothing, so the list holds every event sent.
        assertNull(s_fixture.receive(queue, 200));
        return events;
    }

    @Test
    public void atLevel2ProcessAndServiceEventsArriveWithoutTheMessage() throws Exception
    {
        assertEquals("t-a", run("Tracked2", s_fixture.text("t"), "Tracked2.Exit"));
        // A single service step gives exactly these four events, in this order.
        assertEquals(List.of("PROCESS_ENTRY", "SERVICE_ENTRY", "SERVICE_EXIT", "PROCESS_EXIT"), events("Tracking2", "Tracked2", 4));
    }

    @Test
    public void aServiceThatSignalsTheEndTerminatesTheProcessOrLeavesItAtItsExits() throws Exception
    {
        // Ended's expression step resolves to the terminate step, which is tracked as
        // PROCESS_TERMINATED and sends nothing to the exit. In Left, the Leave service sends "l-a"
        // to the exit without running B, which is tracked as an ordinary PROCESS_EXIT.
        TextMessage ended = s_fixture.text("e");
        ended.setStringProperty("svc", "InternalStep.Terminate");
        s_fixture.send("Ended.Entry", ended);
        assertEquals(List.of("PROCESS_ENTRY", "PROCESS_TERMINATED"), events("TrackingEnded", "Ended", 2));
        assertNull(s_fixture.receive("Ended.Exit", 100));
        assertEquals("l-a", run("Left", s_fixture.text("l"), "Left.Exit"));
        assertEquals(List.of("PROCESS_ENTRY", "PROCESS_EXIT"), events("TrackingLeft", "Left", 2));
    }

    @Test
    public void atLevel4EventsCarryTheHeadersAndPartsButTheExcludedOnes() throws Exception
    {
        // Each array holds a part's name at index 0 and its content at index 2; the second input
        // part is the one the events must leave out.
        Message message = s_fixture.parts(new Object[] { "body", "text/plain", "t", new HashMap<String,String>() },
            new Object[] { "SonicESB.RUN_SERVICE_PROPS", "text/plain", "props", new HashMap<String,String>() });
        message.setStringProperty("color", "red");
        s_fixture.send("Tracked4.Entry", message);
        // Four events arrive. The first two come before A has run and carry "t"; the last two
        // carry "t-a".
        for (int i = 0; i < 4; i++)
        {
            List<Object[]> parts = (List<Object[]>)((ObjectMessage)s_fixture.receive("Tracking4", 5000)).getObject();
            // Each event holds two parts: the tracking message and the body. The second input part
            // is excluded, so it does not count.
            assertEquals(2, parts.size());
            assertEquals("TrackingMessage", parts.get(0)[0]);
            String event = (String)parts.get(0)[2];
            assertTrue(event, event.contains("<header name=\"color\">red</header>"));
            // The "color" header is carried, but the JMS message ID is not.
            assertFalse(event, event.contains("JMSMessageID"));
            assertEquals(i < 2 ? "t" : "t-a", parts.get(1)[2]);
        }
        assertNull(s_fixture.receive("Tracking4", 200));
    }
}
