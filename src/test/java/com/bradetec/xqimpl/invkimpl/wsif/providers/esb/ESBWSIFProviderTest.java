/*
 * Runs a bus service through the ESB binding of a WSDL, with no SOAP stack involved. The start
 * method starts one container on an embedded broker, with a process Calc whose only step calls the
 * Adder service. It also reads the WSDL from the classpath and keeps the provider, WSDL and
 * service in static fields shared by every test. Each test gets a new port and operation from the
 * provider and sends the parts a and b. It then checks one of four things: the output parts, how
 * fault replies map to exceptions, what a one-way send puts on its queue, and that a port of
 * another binding gives no port.
 */
package com.bradetec.xqimpl.invkimpl.wsif.providers.esb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQException;
import com.bradetec.xq.XQInitContext;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQPart;
import com.bradetec.xq.XQService;
import com.bradetec.xq.XQServiceContext;
import com.bradetec.xq.XQServiceException;
import com.bradetec.xqimpl.invkimpl.WSInvocationException;
import com.bradetec.xqimpl.invkimpl.wsif.providers.common.UncheckedWSInvocationException;
import com.bradetec.xqimpl.service.ContainerFixture;

import java.io.File;
import java.nio.file.Files;

import javax.jms.Message;
import javax.wsdl.Definition;
import javax.wsdl.Service;
import javax.xml.namespace.QName;

import org.apache.wsif.WSIFOperation;
import org.apache.wsif.WSIFPort;
import org.apache.wsif.base.WSIFDefaultMessage;
import org.apache.wsif.providers.WSIFDynamicTypeMap;
import org.apache.wsif.util.WSIFUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A bus service called through the ESB binding of its WSDL, in a container on an embedded
 * broker.
 */
public class ESBWSIFProviderTest
{
    /**
     * Started once before all tests and stopped once after them, so every test talks to the same
     * container and queues.
     */
    private static ContainerFixture s_fixture;
    private static ESBWSIFDynamicProvider s_provider;
    private static Definition s_wsdl;
    private static Service s_service;

    /**
     * Adds the parts a and b; a of "x" is the WSDL's fault BadNumber, and "y" a fault that the
     * WSDL does not have.
     */
    public static class Adder implements XQService
    {
        public void init(XQInitContext ctx)
        {
        }

        public void service(XQServiceContext ctx) throws XQServiceException
        {
            XQEnvelope env = ctx.getNextIncoming();
            try
            {
                // The reply is built from a clone of the request and emptied of parts, so the
                // incoming message is left as it came.
                XQMessage out = (XQMessage)env.getMessage().clone();
                String a = (String)out.getPart("a").getContent();
                String b = (String)out.getPart("b").getContent();
                out.removeAllParts();
                XQPart part;
                // Both "x" and "y" give one part marked with the content id SonicESB.Fault. Only
                // "x" carries a badNumber element in namespace urn:calc, which the fault test
                // expects to surface as the WSDL fault BadNumber.
                if ("x".equals(a) || "y".equals(a))
                {
                    part = out.createPart("x".equals(a) ? "<tns:badNumber xmlns:tns='urn:calc'>x</tns:badNumber>" : "<other>y</other>", "text/xml");
                    part.setContentId("SonicESB.Fault");
                }
                else
                {
                    // For a = "2" and b = "3" this gives the text part "5" under content id "sum",
                    // the output part the first test reads. Any other non-numeric a makes parseInt
                    // throw NumberFormatException, which this catch does not handle.
                    part = out.createPart(String.valueOf(Integer.parseInt(a) + Integer.parseInt(b)), "text/plain");
                    part.setContentId("sum");
                }
                out.addPart(part);
                ctx.addOutgoing(out);
            }
            catch (XQException e)
            {
                // XQException from the message calls is rethrown as the service exception that
                // service() is allowed to throw.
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
        // The process definition is written to a temp file because the process element in the
        // configuration refers to it by path.
        File definition = File.createTempFile("calc", ".xml");
        definition.deleteOnExit();
        Files.writeString(definition.toPath(), "<process><step name='add'><endpoint type='SERVICE' endpoint_ref='Adder'/></step></process>");
        // Calc.Entry is the entry of process Calc, which the CalcPort requests travel through.
        // OneWay.In has no service on it, so the one-way test can read what was sent straight from
        // that queue.
        s_fixture = new ContainerFixture(ContainerFixture.endpoint("Calc.Entry") + ContainerFixture.endpoint("OneWay.In")
            + "<service name='Adder' class='" + Adder.class.getName() + "'/>"
            + "<process name='Calc' definition='" + definition + "' entry='Calc.Entry'/>");
        s_provider = new ESBWSIFDynamicProvider();
        // A null context with a relative path, resolved through the test's class loader.
        s_wsdl = WSIFUtils.readWSDL(null, "wsif/calc-esb.wsdl", ESBWSIFProviderTest.class.getClassLoader());
        s_service = s_wsdl.getService(new QName("urn:calc", "CalcService"));
    }

    @AfterClass
    public static void stop() throws Exception
    {
        s_fixture.stop();
    }

    private static WSIFOperation add() throws Exception
    {
        // A new port and operation per call, so no test sees state left on an operation by
        // another.
        WSIFPort port = s_provider.createDynamicWSIFPort(s_wsdl, s_service, s_service.getPort("CalcPort"), new WSIFDynamicTypeMap());
        return port.createOperation("add", null, null);
    }

    private static WSIFDefaultMessage input(String a, String b)
    {
        WSIFDefaultMessage input = new WSIFDefaultMessage();
        input.setObjectPart("a", a);
        input.setObjectPart("b", b);
        return input;
    }

    @Test
    public void aRequestAndReplyOperationFillsTheOutputParts() throws Exception
    {
        WSIFDefaultMessage output = new WSIFDefaultMessage();
        // The call must return true, meaning the reply filled the output message rather than the
        // fault message passed third.
        assertTrue(add().executeRequestResponseOperation(input("2", "3"), output, new WSIFDefaultMessage()));
        assertEquals("5", output.getObjectPart("sum").toString());
    }

    @Test
    public void aFaultReplyIsTheWSDLsFaultOrAnUncheckedOne() throws Exception
    {
        try
        {
            add().executeRequestResponseOperation(input("x", "1"), new WSIFDefaultMessage(), new WSIFDefaultMessage());
            fail();
        }
        catch (WSInvocationException e)
        {
            // The "x" fault matches a fault the WSDL declares, so it comes back as a
            // WSInvocationException named BadNumber, and the next line rules out the unchecked
            // kind.
            assertEquals("BadNumber", e.getFaultName());
            assertTrue(!(e instanceof UncheckedWSInvocationException));
        }
        try
        {
            // "y" replies with an element the WSDL has no fault for, so it surfaces as the
            // unchecked exception with no fault name.
            add().executeRequestResponseOperation(input("y", "1"), new WSIFDefaultMessage(), new WSIFDefaultMessage());
            fail();
        }
        catch (UncheckedWSInvocationException e)
        {
            assertNull(e.getFaultName());
        }
    }

    @Test
    public void aOneWayOperationOnlySends() throws Exception
    {
        WSIFPort port = s_provider.createDynamicWSIFPort(s_wsdl, s_service, s_service.getPort("OneWayPort"), new WSIFDynamicTypeMap());
        // An input-only operation does not wait for a reply; the sent message is read directly
        // from OneWay.In, with up to 5 seconds allowed for it to arrive.
        port.createOperation("add", null, null).executeInputOnlyOperation(input("1", "1"));
        Message sent = s_fixture.receive("OneWay.In", 5000);
        // The operation name and port type name travel as JMS string properties on the sent
        // message.
        assertEquals("add", sent.getStringProperty("X-WS-Operation"));
        assertEquals("Calc", sent.getStringProperty("X-WS-PortType"));
    }

    @Test
    public void aPortOfAnotherBindingIsNotThisProvidersPort() throws Exception
    {
        // SoapPort uses a different binding, so this provider returns null instead of a port.
        assertNull(s_provider.createDynamicWSIFPort(s_wsdl, s_service, s_service.getPort("SoapPort"), new WSIFDynamicTypeMap()));
    }
}
