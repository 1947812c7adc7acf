/*
 * Runs SOAPUnwrapService through a real service context without a broker. Each test first loads a
 * configuration, written to a temp file with a chosen cacheEnabled flag. It declares a SOAPUnwrap
 * service with a WSDL, a Plain service without one, and a process Proc with a WSDL. The run helper
 * builds the context, passes in the message and process context by reflection, sets the parameters
 * and calls the service once. The tests then inspect the outbox and fault box: fault modes for an
 * operation the WSDL lacks, taking the WSDL from a process, passing on messages without a
 * SOAPAction, and caching of WSDLs and type helpers.
 */
package com.bradetec.xqimpl.service.soapunwrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bradetec.xq.XQAccessorFactory;
import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQProcessContext;
import com.bradetec.xq.XQServiceException;
import com.bradetec.xqimpl.config.XQConfigManager;
import com.bradetec.xqimpl.envelope.EnvelopeFactory;
import com.bradetec.xqimpl.envelope.XQAddressImpl;
import com.bradetec.xqimpl.message.XQMessageImpl;
import com.bradetec.xqimpl.message.XQMessageFactoryImpl;
import com.bradetec.xqimpl.service.XQEndpointManagerImpl;
import com.bradetec.xqimpl.service.XQServiceContextImpl;
import com.bradetec.xqimpl.service.wsinvk.WSFaultPrescriptionApplicator;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ListIterator;

import javax.wsdl.Definition;

import org.junit.Test;

/**
 * The SOAP unwrap service run through the container's service context: fault modes, the WSDL
 * of a process, messages that are no SOAP requests, and the caching of WSDLs.
 */
public class SOAPUnwrapContextTest
{
    private static void configure(boolean cache) throws Exception
    {
        File config = File.createTempFile("soapunwrap", ".xml");
        config.deleteOnExit();
        Files.writeString(config.toPath(), "<container name='soap' cacheEnabled='" + cache + "'>"
            + "<service name='SOAPUnwrap' class='x' wsdl='soapunwrap/calc.wsdl'/><service name='Plain' class='x'/>"
            + "<process name='Proc' wsdl='soapunwrap/calc.wsdl'/></container>");
        // Each call loads a new configuration; the cache test depends on switching cacheEnabled
        // between calls on the same service.
        XQConfigManager.getInstance(config.getPath());
    }

    static XQMessage request(String soapAction, String body) throws Exception
    {
        XQMessage m = new XQMessageImpl();
        m.addPart(m.createPart("<s:Envelope xmlns:s='http://schemas.xmlsoap.org/soap/envelope/'><s:Body>" + body
            + "</s:Body></s:Envelope>", "text/xml"));
        // A null action leaves out the SOAPAction header, which is how the tests build a message
        // that is no SOAP request.
        if (soapAction != null)
        {
            m.setStringHeader("SOAPAction", soapAction);
        }
        return m;
    }

    /**
     * Runs the service on the message, with the parameters as name, value pairs.
     */
    private static XQServiceContextImpl run(XQMessage message, String service, XQProcessContext process, String... params) throws Exception
    {
        EnvelopeFactory envelopes = new EnvelopeFactory();
        envelopes.addOutputAddress(new XQAddressImpl("Exit", 0));
        envelopes.setFaultAddress(new XQAddressImpl("Fault", 0));
        XQServiceContextImpl ctx = XQServiceContextImpl.createServiceContextImpl(new XQEndpointManagerImpl(), envelopes,
            new XQAccessorFactory() { }, new XQMessageFactoryImpl(), null);
        // addIncoming and setProcessContext are called by reflection with setAccessible, because
        // this test lies outside their package.
        Method add = XQServiceContextImpl.class.getDeclaredMethod("addIncoming", XQEnvelope.class);
        add.setAccessible(true);
        add.invoke(ctx, envelopes.createDefaultEnvelope(message));
        Method setProcess = XQServiceContextImpl.class.getDeclaredMethod("setProcessContext", XQProcessContext.class);
        setProcess.setAccessible(true);
        setProcess.invoke(ctx, process);
        // The service name parameter picks which configured service's WSDL applies. The extra
        // parameters are read in pairs, so an odd count would index past the end of the array.
        ctx.getParameters().setParameter("SonicXQ.ServiceName", 1, service);
        for (int i = 0; i < params.length; i += 2)
        {
            ctx.getParameters().setParameter(params[i], 1, params[i + 1]);
        }
        new SOAPUnwrapService().service(ctx);
        return ctx;
    }

    /**
     * Fails unless the box holds exactly one envelope, and returns its message.
     */
    private static XQMessage only(ListIterator box)
    {
        XQMessage m = ((XQEnvelope)box.next()).getMessage();
        assertFalse(box.hasNext());
        return m;
    }

    @Test
    public void faultModesOfAnUnknownOperation() throws Exception
    {
        configure(false);
        String unknown = "<c:sub xmlns:c='urn:calc'/>";
        // The SOAPAction and body name "sub", an operation the WSDL does not have.
        XQServiceContextImpl ctx = run(request("urn:calc:sub", unknown), "SOAPUnwrap", null,
            SOAPUnwrapConstants.FAULT_MSG_MODE, "1");
        XQMessage fault = only(ctx.faultboxIterator());
        assertFalse(ctx.outboxIterator().hasNext());
        // Fault mode 1 gives two parts. The first is a text/plain part with FAULT_CONTENT_ID and
        // the error text, and the second holds the original request.
        assertEquals(2, fault.getPartCount());
        assertEquals(WSFaultPrescriptionApplicator.FAULT_CONTENT_ID, fault.getPart(0).getContentId());
        assertEquals("text/plain", fault.getPart(0).getContentType());
        assertEquals("Cannot identify the WSDL operation.", fault.getPart(0).getContent());
        assertTrue(((String)fault.getPart(1).getContent()).contains(unknown));

        // Fault mode 2 gives only the request as the fault.
        ctx = run(request("urn:calc:sub", unknown), "SOAPUnwrap", null, SOAPUnwrapConstants.FAULT_MSG_MODE, "2");
        fault = only(ctx.faultboxIterator());
        assertEquals(1, fault.getPartCount());
        assertTrue(((String)fault.getPart(0).getContent()).contains(unknown));

        // Fault mode 3 sends nothing to the fault box; the two-part message goes to the outbox.
        ctx = run(request("urn:calc:sub", unknown), "SOAPUnwrap", null, SOAPUnwrapConstants.FAULT_MSG_MODE, "3");
        assertFalse(ctx.faultboxIterator().hasNext());
        assertEquals(2, only(ctx.outboxIterator()).getPartCount());

        try
        {
            // With no fault mode set, the service throws, and the cause carries the same error
            // text.
            run(request("urn:calc:sub", unknown), "SOAPUnwrap", null);
            fail("no fault mode");
        }
        catch (XQServiceException e)
        {
            assertEquals("Cannot identify the WSDL operation.", e.getCause().getMessage());
        }
    }

    @Test
    public void wsdlOfTheProcessAndMessagesThatAreNoSOAPRequests() throws Exception
    {
        configure(false);
        // Plain has no WSDL of its own, so the one of the process named here is used.
        XQProcessContext process = new XQProcessContext()
        {
            public String getName()
            {
                return "Proc";
            }

            public String getTopProcessName()
            {
                return "Proc";
            }

            public String getStepName()
            {
                return null;
            }

            public java.util.Properties getInflightProperties()
            {
                return null;
            }
        };
        // The operation name goes into the X-WS-Operation header, and the unwrapped body is added
        // as a second part with content id "body".
        XQMessage kept = only(run(request("urn:calc:order", "<c:order xmlns:c='urn:calc'><x>5</x></c:order>"), "Plain", process).outboxIterator());
        assertEquals("order", kept.getStringHeader("X-WS-Operation"));
        assertEquals(2, kept.getPartCount());
        assertEquals("body", kept.getPart(1).getContentId());

        XQMessage plain = request(null, "<c:order xmlns:c='urn:calc'/>");
        // Without a SOAPAction the message passes through untouched: the outgoing part holds the
        // very same content object.
        assertSame(plain.getPart(0).getContent(), only(run(plain, "SOAPUnwrap", null).outboxIterator()).getPart(0).getContent());

        try
        {
            // Plain with no process has no WSDL to use, so even a message that is no SOAP request
            // is refused.
            run(plain, "Plain", null);
            fail("no WSDL");
        }
        catch (XQServiceException e)
        {
            assertTrue(e.getMessage().contains("requires a wsdl"));
        }
    }

    @Test
    public void wsdlAndTypesAreCachedWhenTheContainerCaches() throws Exception
    {
        SOAPUnwrapService service = new SOAPUnwrapService();
        String url = "soapunwrap/calc.wsdl";
        configure(true);
        // With caching on, repeated calls return the same Definition and type helper. After
        // configure(false) the same service instance builds new ones on every call.
        Definition wsdl = service.getWSDLWithClassLoader(url);
        assertSame(wsdl, service.getWSDLWithClassLoader(url));
        assertSame(service.getTypeHelper(url, wsdl), service.getTypeHelper(url, wsdl));
        configure(false);
        assertNotSame(service.getWSDLWithClassLoader(url), service.getWSDLWithClassLoader(url));
        assertNotSame(service.getTypeHelper(url, wsdl), service.getTypeHelper(url, wsdl));
    }
}
