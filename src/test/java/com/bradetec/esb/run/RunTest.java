/*
 * Drives test runs of services and processes through a RunHandler against a container on an
 * embedded broker, and checks the events that come back. start builds one shared ContainerFixture
 * with the Default and Fail services and three processes, then passes the fixture's broker URL to
 * the static ServiceRunHandler before any run is created. Each run test creates a Run from an
 * environment map and sets a test message. It may request a breakpoint, then starts the run and
 * reads events from its queue with a timeout, resuming any breakpoint to reach the final response.
 * Each of these tests closes its run in finally. Other tests check event queue order, location
 * matching and a JERI export over a JMS endpoint, without starting a run.
 */
package com.bradetec.esb.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bradetec.esb.run.event.BreakpointEvent;
import com.bradetec.esb.run.event.Event;
import com.bradetec.esb.run.event.ReceiveFaultMessageEvent;
import com.bradetec.esb.run.event.ReceiveRMEMessageEvent;
import com.bradetec.esb.run.event.ReceiveResponseMessageEvent;
import com.bradetec.esb.run.event.impl.EventQueue;
import com.bradetec.esb.jeri.jms.JMSContainerServerEndpoint;
import com.bradetec.esb.run.handlers.service.XQMessageReference;
import com.bradetec.esb.run.handlers.service.XQServiceContextReference;
import com.bradetec.esb.run.handlers.service.impl.AfterProcessLocation;
import com.bradetec.esb.run.handlers.service.impl.AnyBranchEndLocation;
import com.bradetec.esb.run.handlers.service.impl.AnyProcessLocation;
import com.bradetec.esb.run.handlers.service.impl.BeforeProcessLocation;
import com.bradetec.esb.run.handlers.service.impl.BeforeServiceLocation;
import com.bradetec.esb.run.handlers.service.impl.BranchEndLocation;
import com.bradetec.esb.run.handlers.service.impl.ServiceRunHandler;
import com.bradetec.xq.XQMessage;
import com.bradetec.xqimpl.message.XQMessageFactoryImpl;
import com.bradetec.esb.run.impl.AnyLocation;
import com.bradetec.esb.run.impl.AnyThreadEndLocation;
import com.bradetec.esb.run.impl.RunStartLocation;
import com.bradetec.xqimpl.service.ContainerFixture;
import com.bradetec.xqimpl.service.XQContainerTest;
import com.bradetec.xqimpl.service.run.Constants;
import com.bradetec.xqimpl.util.XQParametersImpl;

import java.io.File;
import java.nio.file.Files;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.ExportException;
import java.util.HashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.Session;

import net.jini.constraint.BasicMethodConstraints;
import net.jini.core.constraint.Integrity;
import net.jini.core.constraint.InvocationConstraints;
import net.jini.jeri.BasicILFactory;
import net.jini.jeri.BasicJeriExporter;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs of services and processes of a test container on an embedded broker, from a client in
 * the same JVM.
 */
public class RunTest
{
    private static ContainerFixture s_fixture;
    /**
     * Created once and given its broker URL in start; every run in this class comes from it.
     */
    private static RunHandler s_handler = new ServiceRunHandler();

    @BeforeClass
    public static void start() throws Exception
    {
        File definition = File.createTempFile("run", ".xml");
        definition.deleteOnExit();
        // Process P has two steps, a and b, that both call Default, so a breakpoint can stop at b
        // after a has run.
        Files.writeString(definition.toPath(), "<process><step name='a'><endpoint type='SERVICE' endpoint_ref='Default'/></step>"
            + "<step name='b'><endpoint type='SERVICE' endpoint_ref='Default'/></step></process>");
        File terminating = File.createTempFile("terminating", ".xml");
        terminating.deleteOnExit();
        // Process T has a single step that calls InternalStep.Terminate.
        Files.writeString(terminating.toPath(), "<process><step name='stop'><endpoint type='SERVICE' endpoint_ref='InternalStep.Terminate'/></step></process>");
        File rejecting = File.createTempFile("rejecting", ".xml");
        rejecting.deleteOnExit();
        // Process R's only step calls Nowhere, a name no service in the fixture has, so a run of R
        // is expected to end in a rejected message.
        Files.writeString(rejecting.toPath(), "<process><step name='x'><endpoint type='SERVICE' endpoint_ref='Nowhere'/></step></process>");
        // Default gets the init values "init" for messageText and kept, which the service
        // breakpoint test reads back.
        s_fixture = new ContainerFixture("testContainer='true'",
            "<service name='Default' class='com.bradetec.xqimpl.service.XQDefaultService'>"
            + "<param name='messageText'>init</param><param name='kept'>init</param></service>"
            + "<service name='Fail' class='" + XQContainerTest.FailingService.class.getName() + "'/>"
            + "<process name='P' definition='" + definition + "'/>"
            + "<process name='T' definition='" + terminating + "'/>"
            + "<process name='R' definition='" + rejecting + "'/>");
        Map<String,Object> init = new HashMap<String,Object>();
        // The handler reaches the fixture's broker through this URL, and it is set before any test
        // creates a run.
        init.put(RunHandler.BROKER_URL_INIT_PARAM, s_fixture.url);
        s_handler.init(init);
    }

    @AfterClass
    public static void stop() throws Exception
    {
        s_fixture.stop();
    }

    private static com.bradetec.esb.run.impl.Run run(String type, String artifact, String name, String text) throws Exception
    {
        // Uses a fresh map, so runs that need no runtime parameters share no state.
        return run(type, artifact, name, text, new HashMap<String,Object>());
    }

    private static com.bradetec.esb.run.impl.Run run(String type, String artifact, String name, String text, Map<String,Object> env) throws Exception
    {
        // Changes the given map in place: the run type and the artifact key with its name are
        // added before the run is created, e.g. the process type with the process-name key set to
        // "P".
        env.put(Constants.TYPE_PROP, type);
        env.put(artifact, name);
        com.bradetec.esb.run.impl.Run run = (com.bradetec.esb.run.impl.Run)s_handler.createRun(env);
        XQMessage message = new XQMessageFactoryImpl().createMessage();
        // Every test message has one text/plain part holding the given text and a header h of
        // "original"; tests read these back from breakpoints and responses.
        message.addPart(message.createPart(text, "text/plain"));
        message.setStringHeader("h", "original");
        run.setTestMessage(message);
        return run;
    }

    @Test
    public void aProcessRunStopsAtAStepAndGoesOnToItsResponse() throws Exception
    {
        com.bradetec.esb.run.impl.Run run = run(Constants.TYPE_PROCESS, Constants.PROCSS_NAME_ARTIFACT, "P", "p");
        try
        {
            // The step pattern ":b" matches the full step name "P:b", as the location test below
            // also shows.
            run.getEventRequestManager().createBreakpointRequest(new BeforeProcessLocation("P", ":b"));
            run.start();
            // The first event must be the breakpoint. Resuming lets the run go on through step b
            // to the response, whose first part still holds the text "p".
            Event breakpoint = run.getEventQueue().next(10000);
            assertEquals("P:b", ((BeforeProcessLocation)breakpoint.getLocation()).getProcessStep());
            breakpoint.resume();
            Event response = run.getEventQueue().next(10000);
            assertEquals("p", ((ReceiveResponseMessageEvent)response).getMessage().getPart(0).getContent());
        }
        finally
        {
            run.close();
        }
    }

    @Test
    public void aTerminateStepStopsTheRunAndAnswersIt() throws Exception
    {
        com.bradetec.esb.run.impl.Run run = run(Constants.TYPE_PROCESS, Constants.PROCSS_NAME_ARTIFACT, "T", "t");
        try
        {
            run.getEventRequestManager().createBreakpointRequest(new BeforeProcessLocation("T", "stop"));
            run.start();
            Event breakpoint = run.getEventQueue().next(10000);
            // The assertion message shows whatever event came instead.
            assertTrue(String.valueOf(breakpoint), breakpoint instanceof BreakpointEvent);
            breakpoint.resume();
            Event response = run.getEventQueue().next(10000);
            // The Terminate step answers the run with this fixed text in place of the test
            // message.
            assertEquals("Process terminated successfully ... ", ((ReceiveResponseMessageEvent)response).getMessage().getPart(0).getContent());
        }
        finally
        {
            run.close();
        }
    }

    @Test
    public void aProcessRunGetsItsRejectedMessageBack() throws Exception
    {
        com.bradetec.esb.run.impl.Run run = run(Constants.TYPE_PROCESS, Constants.PROCSS_NAME_ARTIFACT, "R", "r");
        try
        {
            // No breakpoint is requested, so the first event is expected to be the rejected
            // message, whose reject reason names the unknown service Nowhere.
            run.start();
            Event event = run.getEventQueue().next(10000);
            assertTrue(String.valueOf(event), event instanceof ReceiveRMEMessageEvent);
            assertTrue(((ReceiveRMEMessageEvent)event).getMessage().getStringHeader("XQ.RejectReason").contains("Nowhere"));
        }
        finally
        {
            run.close();
        }
    }

    @Test
    public void aFaultAndARejectedMessageComeBackAsTheirEvents() throws Exception
    {
        // The Fail service is run twice, with a new run each time: the text "fault" must give a
        // fault event, and "throw" must give a rejected-message event.
        for (String text : new String[] { "fault", "throw" })
        {
            com.bradetec.esb.run.impl.Run run = run(Constants.TYPE_SERVICE, Constants.SERVICE_NAME_ARTIFACT, "Fail", text);
            try
            {
                run.start();
                Event event = run.getEventQueue().next(10000);
                assertTrue(String.valueOf(event), "fault".equals(text) ? event instanceof ReceiveFaultMessageEvent : event instanceof ReceiveRMEMessageEvent);
            }
            finally
            {
                run.close();
            }
        }
    }

    private static Event event()
    {
        // A dynamic proxy whose every method returns null gives distinct Event objects without an
        // implementation; the queue test compares only their identities.
        return (Event)Proxy.newProxyInstance(Event.class.getClassLoader(), new Class<?>[] { Event.class }, (proxy, method, args) -> null);
    }

    @Test
    public void eventsComeOutInTheOrderSent()
    {
        EventQueue queue = new EventQueue();
        Event first = event();
        Event second = event();
        queue.send(first);
        queue.send(second);
        // Both next() and next(10) must hand back the events in the order they were sent.
        assertTrue(queue.next() == first);
        assertTrue(queue.next(10) == second);
    }

    /**
     * Remote interface used only as the type of the exported lambda.
     */
    public interface Ping extends Remote
    {
        void ping() throws RemoteException;
    }

    @Test
    public void anExportThatRequiresIntegrityIsRefused() throws Exception
    {
        Connection connection = new ActiveMQConnectionFactory(s_fixture.url).createConnection();
        try
        {
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            // Requires integrity on every method by default, through BasicMethodConstraints
            // holding one InvocationConstraints.
            BasicILFactory integrity = new BasicILFactory(new BasicMethodConstraints(new InvocationConstraints(Integrity.YES, null)), null);
            // Because integrity is required, the export over the JMS server endpoint must throw
            // ExportException; reaching fail means the export was accepted.
            new BasicJeriExporter(new JMSContainerServerEndpoint(session, "x"), integrity, false, false).export((Ping)() -> { });
            fail("integrity is not given");
        }
        catch (ExportException expected)
        {
        }
        finally
        {
            connection.close();
        }
    }

    @Test
    public void locationsMatchByNameStepPatternKindAndRun()
    {
        BeforeProcessLocation step = new BeforeProcessLocation("P", ":b");
        // The pattern ":b" matches a step path ending in ":b", even one nested under an outer
        // process, but not "P:ab". A before location never matches an after location with the same
        // step.
        assertTrue(step.same(new BeforeProcessLocation("P", "Outer:x/P:b")));
        assertFalse(step.same(new BeforeProcessLocation("P", "P:ab")));
        assertFalse(step.same(new AfterProcessLocation("P", "P:b")));
        // Wildcards: any process location matches a location of another process, and any location
        // matches a service location but not the run start.
        assertTrue(new AnyProcessLocation().same(new AfterProcessLocation("Q", "Q:z")));
        assertFalse(new AnyLocation().same(new RunStartLocation()));
        assertTrue(new AnyLocation().same(new BeforeServiceLocation("S")));
        BeforeServiceLocation marked = new BeforeServiceLocation("S");
        // Locations with different test context markers do not match, even when the service name
        // is the same.
        marked.setTestContextMarker("run1");
        BeforeServiceLocation other = new BeforeServiceLocation("S");
        other.setTestContextMarker("run2");
        assertFalse(marked.same(other));
        // Branch end locations match by process name, and a clone of the any-branch-end location
        // still does not match an any-thread-end location.
        AnyBranchEndLocation branchEnds = new AnyBranchEndLocation();
        assertTrue(branchEnds.same(new BranchEndLocation("P")));
        assertTrue(new BranchEndLocation("P").same(new BranchEndLocation("P")));
        assertFalse(new BranchEndLocation("P").same(new BranchEndLocation("Q")));
        assertFalse(((Location)branchEnds.clone()).same(new AnyThreadEndLocation()));
    }

    @Test
    public void aServiceRunStopsAtABreakpointWhereTheClientEditsTheMessage() throws Exception
    {
        XQParametersImpl runtime = new XQParametersImpl();
        runtime.setParameter("messageText", 1, "runtime");
        Map<String,Object> env = new HashMap<String,Object>();
        // The runtime parameters are passed to the run under this key. The checks below show that
        // the runtime messageText replaces the init value, while kept keeps its init value.
        env.put(Run.SERVICE_RUNTIME_PARAMS, runtime);
        com.bradetec.esb.run.impl.Run run = run(Constants.TYPE_SERVICE, Constants.SERVICE_NAME_ARTIFACT, "Default", "hello", env);
        try
        {
            run.getEventRequestManager().createBreakpointRequest(new BeforeServiceLocation("Default"));
            run.start();
            Event breakpoint = run.getEventQueue().next(10000);
            assertTrue(String.valueOf(breakpoint), breakpoint instanceof BreakpointEvent);
            // At a service breakpoint the event data is a reference to the service context,
            // through which the client reads the parameters and the incoming message.
            XQServiceContextReference context = (XQServiceContextReference)breakpoint.getData();
            assertEquals("Default", context.getParameters().getParameter("SonicXQ.ServiceName", 1));
            assertEquals("init", context.getParameters().getParameter("kept", 1));
            assertEquals("runtime", context.getParameters().getParameter("messageText", 1));
            XQMessageReference message = context.getFirstIncoming().getMessage();
            assertEquals("original", message.getStringHeader("h"));
            // The change made through the reference before resume must reach the response, which
            // then carries h as "changed".
            message.setHeaderValue("h", "changed");
            breakpoint.resume();
            Event response = run.getEventQueue().next(10000);
            assertTrue(String.valueOf(response), response instanceof ReceiveResponseMessageEvent);
            assertEquals("changed", ((ReceiveResponseMessageEvent)response).getMessage().getStringHeader("h"));
        }
        finally
        {
            run.close();
        }
    }
}
