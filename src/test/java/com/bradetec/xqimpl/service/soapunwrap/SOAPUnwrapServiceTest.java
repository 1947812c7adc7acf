/*
 * Deploys the SOAP unwrap service in a container fixture with entry, exit and fault endpoints and
 * the calc WSDL, then sends SOAP envelopes to the entry queue and checks what arrives on the exit
 * or fault queue. start builds the fixture once for the whole class and stop tears it down after
 * the last test. call wraps a header and body in an envelope, sets SOAPAction, sends it and waits
 * on the chosen queue. The tests expect an RPC call as a list of parts, a document call as one
 * text message, and an unknown operation as a SOAP fault.
 */
package com.bradetec.xqimpl.service.soapunwrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bradetec.xqimpl.service.ContainerFixture;

import java.util.List;

import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SOAP unwrap service deployed in the container on an embedded broker.
 */
public class SOAPUnwrapServiceTest
{
    /**
     * Shared by every test; set by start before the first test and stopped by stop after the last.
     */
    private static ContainerFixture s_fixture;

    @BeforeClass
    public static void start() throws Exception
    {
        // The three endpoints are declared before the service element that names them as entry,
        // exit and fault; the fault mode value 0 is passed as it stands.
        s_fixture = new ContainerFixture(ContainerFixture.endpoint("Unwrap.Entry") + ContainerFixture.endpoint("Unwrap.Exit")
            + ContainerFixture.endpoint("Unwrap.Fault")
            + "<service name='Unwrap' class='" + SOAPUnwrapService.class.getName() + "' entry='Unwrap.Entry'"
            + " exit='Unwrap.Exit' fault='Unwrap.Fault' wsdl='soapunwrap/calc.wsdl'>"
            + "<param name='" + SOAPUnwrapConstants.CONSUME_SOAP + "'>true</param>"
            + "<param name='" + SOAPUnwrapConstants.FAULT_AS_SOAP + "'>true</param>"
            + "<param name='" + SOAPUnwrapConstants.FAULT_MSG_MODE + "'>0</param></service>");
    }

    @AfterClass
    public static void stop() throws Exception
    {
        s_fixture.stop();
    }

    /**
     * Returns whatever the fixture receives on the given queue within the timeout of 10000.
     */
    private static Message call(String queue, String soapAction, String header, String body) throws Exception
    {
        TextMessage request = s_fixture.text("<s:Envelope xmlns:s='http://schemas.xmlsoap.org/soap/envelope/'"
            + " xmlns:wsa='http://schemas.xmlsoap.org/ws/2004/08/addressing'><s:Header>" + header + "</s:Header><s:Body>"
            + body + "</s:Body></s:Envelope>");
        // SOAPAction travels as a JMS string property, not in the envelope.
        request.setStringProperty("SOAPAction", soapAction);
        s_fixture.send("Unwrap.Entry", request);
        return s_fixture.receive(queue, 10000);
    }

    @Test
    public void rpcAndDocumentRequestsAreUnwrappedToParts() throws Exception
    {
        // The add element carries parts a and code inline, and pt refers by href to the multiRef
        // with id id0; the last assertion expects that reference to be resolved into the pt part.
        Message rpc = call("Unwrap.Exit", "\"urn:calc:add\"", "<wsa:Action>urn:calc:add</wsa:Action>",
            "<c:add xmlns:c='urn:calc'><a>3</a><code>X1</code><pt href='#id0'/></c:add><multiRef id='id0'><x>7</x></multiRef>");
        assertEquals("add", rpc.getStringProperty("X-WS-Operation"));
        assertEquals("Calc", rpc.getStringProperty("X-WS-PortType"));
        // A WS-Addressing header becomes a property named by its namespace in braces followed by
        // its local name.
        assertEquals("urn:calc:add", rpc.getStringProperty("{http://schemas.xmlsoap.org/ws/2004/08/addressing}Action"));
        @SuppressWarnings("unchecked")
        List<Object[]> parts = (List<Object[]>)((ObjectMessage)rpc).getObject();
        assertEquals(3, parts.size());
        assertEquals("[a, text/plain, 3]", List.of(parts.get(0)).subList(0, 3).toString());
        assertEquals("[code, text/plain, X1]", List.of(parts.get(1)).subList(0, 3).toString());
        assertEquals("[pt, text/xml, <pt><x>7</x></pt>]", List.of(parts.get(2)).subList(0, 3).toString());

        // With an empty quoted SOAPAction, the test still expects the operation order and the body
        // as a single text message with content id body.
        TextMessage doc = (TextMessage)call("Unwrap.Exit", "\"\"", "<wsa:Action>urn:calc/Calc/orderRequest</wsa:Action>",
            "<c:order xmlns:c='urn:calc'><x>5</x></c:order>");
        assertEquals("order", doc.getStringProperty("X-WS-Operation"));
        assertEquals("body", doc.getStringProperty("XQContentId"));
        assertEquals("text/xml", doc.getStringProperty("XQContentType"));
        // The body comes back re-serialized, with double quotes around the namespace.
        assertEquals("<c:order xmlns:c=\"urn:calc\"><x>5</x></c:order>", doc.getText());
        assertEquals("urn:calc/Calc/orderRequest", doc.getStringProperty("{http://schemas.xmlsoap.org/ws/2004/08/addressing}Action"));
    }

    @Test
    public void unknownOperationGoesToTheFaultEndpointAsASOAPFault() throws Exception
    {
        // The unquoted SOAPAction and the sub operation match nothing in the WSDL, so the reply is
        // expected on the fault queue as a SOAP fault with content type text/xml.
        TextMessage fault = (TextMessage)call("Unwrap.Fault", "urn:calc:sub", "", "<c:sub xmlns:c='urn:calc'/>");
        assertTrue(fault.getText().contains("<faultcode>soapenv:Server</faultcode><faultstring>Cannot identify the WSDL operation.</faultstring>"));
        assertEquals("text/xml", fault.getStringProperty("XQContentType"));
    }
}
