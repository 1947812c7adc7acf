package com.bradetec.esb.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bradetec.esb.run.event.BreakpointEvent;
import com.bradetec.esb.run.event.Event;
import com.bradetec.esb.run.event.ReceiveResponseMessageEvent;
import com.bradetec.esb.run.handlers.service.XQMessageReference;
import com.bradetec.esb.run.handlers.service.XQServiceContextReference;
import com.bradetec.esb.run.handlers.service.impl.BeforeServiceLocation;
import com.bradetec.esb.run.handlers.service.impl.ServiceRunHandler;
import com.bradetec.xq.XQMessage;
import com.bradetec.xqimpl.message.XQMessageFactoryImpl;
import com.bradetec.xqimpl.service.ContainerFixture;
import com.bradetec.xqimpl.service.run.Constants;

import java.util.HashMap;
import java.util.Map;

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
    private static RunHandler s_handler = new ServiceRunHandler();

    @BeforeClass
    public static void start() throws Exception
    {
        s_fixture = new ContainerFixture("testContainer='true'",
            "<service name='Default' class='com.bradetec.xqimpl.service.XQDefaultService'/>");
        Map<String,Object> init = new HashMap<String,Object>();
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
        Map<String,Object> env = new HashMap<String,Object>();
        env.put(Constants.TYPE_PROP, type);
        env.put(artifact, name);
        com.bradetec.esb.run.impl.Run run = (com.bradetec.esb.run.impl.Run)s_handler.createRun(env);
        XQMessage message = new XQMessageFactoryImpl().createMessage();
        message.addPart(message.createPart(text, "text/plain"));
        message.setStringHeader("h", "original");
        run.setTestMessage(message);
        return run;
    }

    @Test
    public void aServiceRunStopsAtABreakpointWhereTheClientEditsTheMessage() throws Exception
    {
        com.bradetec.esb.run.impl.Run run = run(Constants.TYPE_SERVICE, Constants.SERVICE_NAME_ARTIFACT, "Default", "hello");
        try
        {
            run.getEventRequestManager().createBreakpointRequest(new BeforeServiceLocation("Default"));
            run.start();
            Event breakpoint = run.getEventQueue().next(10000);
            assertTrue(String.valueOf(breakpoint), breakpoint instanceof BreakpointEvent);
            XQMessageReference message = ((XQServiceContextReference)breakpoint.getData()).getFirstIncoming().getMessage();
            assertEquals("original", message.getStringHeader("h"));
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
