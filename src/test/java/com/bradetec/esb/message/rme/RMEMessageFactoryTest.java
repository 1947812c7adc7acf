/*
 * Checks the factory methods that build rejected-message objects, both from inside a running
 * service and from an address, a message factory and parameters. The Reject service runs inside a
 * ContainerFixture and sends each incoming message to its rejected-message endpoint, with a reason
 * taken from a header or from an exception. The second test builds such objects directly and
 * inspects their serialized form and the message they carry.
 */
package com.bradetec.esb.message.rme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQInitContext;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQQualityofService;
import com.bradetec.xq.XQService;
import com.bradetec.xq.XQServiceContext;
import com.bradetec.xq.XQServiceException;
import com.bradetec.xqimpl.envelope.XQAddressImpl;
import com.bradetec.xqimpl.message.XQMessageFactoryImpl;
import com.bradetec.xqimpl.service.ContainerFixture;
import com.bradetec.xqimpl.service.RMEMessage;
import com.bradetec.xqimpl.util.XQParametersImpl;

import java.io.StringWriter;

import javax.jms.TextMessage;

import org.junit.Test;

public class RMEMessageFactoryTest
{
    /**
     * Rejects each message through the factory with its context: with the text of the header
     * "reason", else with an exception.
     */
    public static class Reject implements XQService
    {
        public void init(XQInitContext ctx)
        {
        }

        public void service(XQServiceContext ctx) throws XQServiceException
        {
            try
            {
                XQMessage msg = ctx.getNextIncoming().getMessage();
                String reason = msg.getStringHeader("reason");
                // A text reason is used as given, while an exception reason is expected to show up
                // as text containing the exception's message. Both branches use the operation
                // "check".
                IRMEMessage rme = reason != null ? RMEMessageFactory.createInstance(ctx, reason, msg, "check")
                    : RMEMessageFactory.createInstance(ctx, new IllegalStateException("thrown"), msg, "check");
                // The service name given here is the one the test later reads back as the reject
                // service property.
                rme.send("Reject", ctx.getParameters(), XQQualityofService.BEST_EFFORT, null);
            }
            catch (Throwable e)
            {
                // Any failure, including a Throwable that is not an Exception, becomes an
                // XQServiceException that carries only the text of the cause.
                throw new XQServiceException(e.toString());
            }
        }

        public void destroy()
        {
        }
    }

    @Test
    public void theContextFormsSendToTheServicesRejectedMessageEndpoint() throws Exception
    {
        // The rme attribute names Reject.RME as the service's rejected-message endpoint, where the
        // test expects rejected messages to arrive.
        ContainerFixture fixture = new ContainerFixture(ContainerFixture.endpoint("Reject.Entry") + ContainerFixture.endpoint("Reject.RME")
            + "<service name='Reject' class='" + Reject.class.getName() + "' entry='Reject.Entry' rme='Reject.RME'/>");
        try
        {
            TextMessage request = fixture.text("bad");
            // Set as a JMS string property; the test relies on the service reading it back as the
            // header "reason".
            request.setStringProperty("reason", "no good");
            fixture.send("Reject.Entry", request);
            TextMessage given = (TextMessage)fixture.receive("Reject.RME", 10000);
            assertEquals("bad", given.getText());
            assertEquals("no good", given.getStringProperty(RMEMessage.REJECT_REASON));
            assertEquals("check", given.getStringProperty(RMEMessage.REJECT_OPERATION));
            assertEquals("Reject", given.getStringProperty(RMEMessage.REJECT_SERVICE));

            // Without the reason property the service takes its exception branch, so the reason
            // must contain the exception message "thrown".
            fixture.send("Reject.Entry", fixture.text("worse"));
            TextMessage thrown = (TextMessage)fixture.receive("Reject.RME", 10000);
            assertEquals("worse", thrown.getText());
            assertTrue(thrown.getStringProperty(RMEMessage.REJECT_REASON).contains("thrown"));
        }
        finally
        {
            fixture.stop();
        }
    }

    @Test
    public void theAddressFormsSerializeTheRejectedMessageInfo() throws Exception
    {
        XQMessageFactoryImpl factory = new XQMessageFactoryImpl();
        XQMessage existing = factory.createMessage();
        existing.addPart(existing.createPart("data", "text/plain"));
        XQParametersImpl env = new XQParametersImpl();
        // These service-name and process-step values are what the located form is expected to
        // write into its serialized output.
        env.setParameter("SonicXQ.ServiceName", 1, "Svc");
        env.setParameter("SonicXQ.ProcessStep", 1, "P:s");

        StringWriter plain = new StringWriter();
        // Without parameters, the reason is written as the exception's toString text, e.g.
        // "java.lang.Exception: first", and no service element is written.
        IRMEMessage withoutEnv = RMEMessageFactory.createInstance(new Exception("first"), new XQAddressImpl("RME", 0), factory, existing, "op");
        withoutEnv.serialize(plain);
        assertTrue(plain.toString().contains("<sonicxq:reason>java.lang.Exception: first</sonicxq:reason>"));
        assertFalse(plain.toString().contains("sonicxq:service"));

        StringWriter located = new StringWriter();
        IRMEMessage withEnv = RMEMessageFactory.createInstance(new Exception("second"), new XQAddressImpl("RME", 0), factory, existing, env, "op");
        withEnv.serialize(located);
        assertTrue(located.toString().contains("<sonicxq:service>Svc</sonicxq:service>"));
        assertTrue(located.toString().contains("step=\"P:s\""));
        assertTrue(located.toString().contains("soapenv:Body"));
        // The carried message keeps the part added to existing, so its first part still reads
        // "data".
        assertEquals("data", ((RMEMessage)withEnv).getMessage().getPart(0).getContent());
        // A null address, a null existing message and null parameters still give an instance.
        assertNotNull(RMEMessageFactory.createInstance(new Exception("third"), null, factory, null, null, "op"));
    }
}
