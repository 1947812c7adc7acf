/*
 * Checks input, output and fault mappings around process steps that call Echo, in a container on
 * an embedded broker, by what reaches each exit. Mapped covers a header mapped into a part, an
 * XSLT output mapping and a fault mapped to a header with a handler process. Items appends headers
 * to a list interface parameter and maps the list back, whole and element by element. Bulk copies
 * and deletes headers by pattern. The last two tests use the XSLT action and a rule list directly,
 * without the container.
 */
package com.bradetec.esb.itinerary.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bradetec.esb.itinerary.engine.ItineraryEngineTest;
import com.bradetec.esb.process.mapping.MappingException;
import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQException;
import com.bradetec.xq.XQInitContext;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQService;
import com.bradetec.xq.XQServiceContext;
import com.bradetec.xq.XQServiceException;
import com.bradetec.xqimpl.service.ContainerFixture;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Process steps with input, output and fault mappings, in a container on an embedded broker.
 */
public class MappingTest
{
    /**
     * Built in start and stopped in stop; each test sends and receives through it.
     */
    private static ContainerFixture s_fixture;

    /**
     * Sends one message of its input parts' contents, as "&lt;in&gt;a,b&lt;/in&gt;", with the
     * header out-1; reverses the list parameter "items"; faults with "&lt;f&gt;boom&lt;/f&gt;"
     * when the input has the header "fail".
     */
    public static class Echo implements XQService
    {
        public void init(XQInitContext ctx)
        {
        }

        public void service(XQServiceContext ctx) throws XQServiceException
        {
            XQEnvelope env = ctx.getNextIncoming();
            try
            {
                // The part contents are read from the clone before its parts are removed, so the
                // clone is what Echo sends on.
                XQMessage out = (XQMessage)env.getMessage().clone();
                List<String> contents = new ArrayList<String>();
                for (int i = 0; i < out.getPartCount(); i++)
                {
                    contents.add(String.valueOf(out.getPart(i).getContent()));
                }
                out.removeAllParts();
                // This check comes after the parts are removed, so the fault carries only
                // "<f>boom</f>".
                if (out.getHeaderValue("fail") != null)
                {
                    out.addPart(out.createPart("<f>boom</f>", "text/xml"));
                    ctx.addFault(out);
                    return;
                }
                List<Object> items = (List<Object>)ctx.getParameters().getParameterObject("items", 3);
                if (items != null)
                {
                    // The list is copied before reversing, so the list passed in is not reordered
                    // in place; [1, 2] becomes [2, 1] before it is stored back.
                    items = new ArrayList<Object>(items);
                    Collections.reverse(items);
                    ctx.getParameters().setParameterObject("items", 3, items);
                }
                // Contents "x" and "red" become "<in>x,red</in>".
                out.addPart(out.createPart("<in>" + String.join(",", contents) + "</in>", "text/xml"));
                out.setStringHeader("out-1", "one");
                ctx.addOutgoing(out);
            }
            catch (XQException e)
            {
                throw new XQServiceException(e);
            }
        }

        public void destroy()
        {
        }
    }

    private static String process(String name, String steps) throws Exception
    {
        // Same scheme as the engine test's helper, but without an RME, and each definition's only
        // exit is "name.Exit".
        File file = File.createTempFile(name, ".xml");
        file.deleteOnExit();
        Files.writeString(file.toPath(), "<process><exit type='ENDPOINT' endpoint_ref='" + name + ".Exit'/>" + steps + "</process>");
        return "<process name='" + name + "' definition='" + file.getPath() + "' entry='" + name + ".Entry'/>"
            + ContainerFixture.endpoint(name + ".Entry") + ContainerFixture.endpoint(name + ".Exit");
    }

    private static String rule(String kind, String source, String target, String action)
    {
        // The action argument is raw attribute text, either empty or beginning with a space.
        return "<" + kind + " source=\"" + source + "\" target=\"" + target + "\"" + action + "/>";
    }

    @BeforeClass
    public static void start() throws Exception
    {
        File xsl = File.createTempFile("out", ".xsl");
        xsl.deleteOnExit();
        // The stylesheet wraps the text of /in in <out>, so "<in>x,red</in>" becomes
        // "<out>x,red</out>"; omitting the XML declaration keeps the output comparable as a plain
        // string.
        Files.writeString(xsl.toPath(), "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
            + "<xsl:output omit-xml-declaration='yes'/><xsl:template match='/in'><out><xsl:value-of select='.'/></out></xsl:template></xsl:stylesheet>");
        String echo = "<endpoint type='SERVICE' endpoint_ref='Echo'/>";
        // In Items, both headers are appended to the "items" input parameter. The output list is
        // then mapped twice: element by element into new parts inserted at index 0, and whole into
        // the header "items". In Bulk, the step output's "out-" headers are copied onto the
        // message, and its "secret" header is deleted.
        s_fixture = new ContainerFixture("<service name='Echo' class='" + Echo.class.getName() + "'/>"
            + "<service name='B' class='" + ItineraryEngineTest.Append.class.getName() + "'><param name='suffix'>-b</param></service>"
            + process("Handler", "<step name='b'><endpoint type='SERVICE' endpoint_ref='B'/></step>")
            + process("Mapped", "<step name='m'>" + echo + "<faultHandler type='PROCESS' endpoint_ref='Handler'/>"
                + rule("inputMapping", "${esbmsg.headers['h']}", "${esbpStepInMsg.parts['h']}", "")
                + rule("outputMapping", "${esbpStepOutMsg.parts[0].content}", "${esbmsg.parts[0].content}", " action='XSLT' resource='" + xsl + "'")
                + rule("faultMapping", "${esbpStepOutMsg.parts[0].content}", "${esbmsg.headers['fault']}", "") + "</step>")
            + process("Items", "<step name='i'>" + echo
                + rule("inputMapping", "${esbmsg.headers['a']}", "${esbdl.input['items'].append}", "")
                + rule("inputMapping", "${esbmsg.headers['b']}", "${esbdl.input['items'].append}", "")
                + rule("outputMapping", "${esbdl.output['items'].each}", "${esbmsg.parts[xq:newPartAt(0, 'item', 'text/plain')]}", "")
                + rule("outputMapping", "${esbdl.output['items']}", "${esbmsg.headers['items']}", "") + "</step>")
            + process("Bulk", "<step name='k'>" + echo
                + rule("outputMapping", "${esbpStepOutMsg.selectHeaders['out-.*']}", "${esbmsg.headers}", " action='COPY'")
                + rule("outputMapping", "${esbmsg.selectHeaders['secret']}", "${esbmsg.headers}", " action='DELETE'") + "</step>"));
    }

    @AfterClass
    public static void stop() throws Exception
    {
        s_fixture.stop();
    }

    @Test
    public void aStepMapsItsInputOutputAndFault() throws Exception
    {
        TextMessage message = s_fixture.text("x");
        message.setStringProperty("h", "red");
        s_fixture.send("Mapped.Entry", message);
        TextMessage out = (TextMessage)s_fixture.receive("Mapped.Exit", 5000);
        // The header h becomes part "h", Echo joins "x" and "red", and the XSLT output mapping
        // turns the result into "<out>x,red</out>".
        assertEquals("<out>x,red</out>", out.getText());
        // Only the mapped part content reaches the process message; Echo's header "out-1" does
        // not.
        assertNull(out.getStringProperty("out-1"));

        TextMessage failing = s_fixture.text("y");
        failing.setStringProperty("fail", "yes");
        s_fixture.send("Mapped.Entry", failing);
        Message handled = s_fixture.receive("Handler.Exit", 5000);
        // The fault mapping puts "<f>boom</f>" into the header "fault", and the handler runs B on
        // the original text "y".
        assertEquals("y-b", ((TextMessage)handled).getText());
        assertEquals("<f>boom</f>", handled.getStringProperty("fault"));
    }

    @Test
    public void aCollectionIsAppendedToAnInterfaceParameterAndMappedBackWholeAndElementByElement() throws Exception
    {
        TextMessage message = s_fixture.text("z");
        message.setStringProperty("a", "1");
        message.setStringProperty("b", "2");
        s_fixture.send("Items.Entry", message);
        ObjectMessage out = (ObjectMessage)s_fixture.receive("Items.Exit", 5000);
        // Appending gives [1, 2], and Echo reverses it to [2, 1], so the header reads "[2, 1]".
        // Inserting 2 and then 1 at index 0 ahead of "z" gives the part order 1, 2, z.
        assertEquals("[2, 1]", out.getStringProperty("items"));
        List<Object[]> parts = (List<Object[]>)out.getObject();
        assertEquals(List.of("1", "2", "z"), List.of(parts.get(0)[2], parts.get(1)[2], parts.get(2)[2]));
    }

    @Test
    public void headersAreCopiedAndDeletedInBulk() throws Exception
    {
        TextMessage message = s_fixture.text("s");
        message.setStringProperty("secret", "hidden");
        message.setStringProperty("kept", "yes");
        s_fixture.send("Bulk.Entry", message);
        Message out = s_fixture.receive("Bulk.Exit", 5000);
        // COPY brings "out-1" over from the step output, DELETE removes "secret", the "kept"
        // header is left alone, and with no part mapping the text stays "s".
        assertEquals("one", out.getStringProperty("out-1"));
        assertNull(out.getStringProperty("secret"));
        assertEquals("yes", out.getStringProperty("kept"));
        assertEquals("s", ((TextMessage)out).getText());
    }

    @Test(expected = MappingException.class)
    public void anXsltActionRejectsContentThatIsNotText()
    {
        // A byte array as content must raise MappingException.
        new XsltMappingAction().doAction(new byte[0], new String[] { "any.xsl" }, null);
    }

    @Test
    public void aRemovedRuleTakesItsInterfaceParameterWithIt()
    {
        DefaultMappingRuleList rules = new DefaultMappingRuleList(0);
        // A rule targeting the interface parameter "items" registers one interface parameter with
        // the list.
        DefaultInputMappingRule rule = new DefaultInputMappingRule(MappingUtils.getStaticExpressionFactory(), "${esbmsg.headers['a']}",
            "${esbdl.input['items'].append}", new NoOpMappingAction(), null);
        rules.addMappingRule(rule);
        assertEquals(1, rules.getInterfaceParameters().size());
        // Removing the rule also removes its parameter, and a second removal returns false.
        assertTrue(rules.removeMappingRule(rule));
        assertTrue(rules.getInterfaceParameters().isEmpty());
        assertFalse(rules.removeMappingRule(rule));
    }
}
