/*
 * Deploys two content-based routing services into a container on an embedded broker and checks
 * which queues receive the messages sent to their entry queues. Rules has an inline script rule
 * and Spec has a rule spec of ordered conditions. Both use the script evaluator and have Other as
 * their exit. A single fixture is started once for all tests and stopped after them, so every test
 * reads back what it sent from the same queues.
 */
package com.bradetec.xq.service.cbr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bradetec.xqimpl.service.ContainerFixture;

import javax.jms.TextMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CBR services deployed in the container on an embedded broker, one with a rule file and one
 * with a rule spec: where their messages arrive.
 */
public class CBRServiceDeploymentTest
{
    /**
     * Appended to both services so they evaluate their rules with the script evaluator.
     */
    private static final String EVALUATOR = "<param name='ruleEvaluatorClass'>com.bradetec.xq.service.common.ScriptEvaluator</param>";

    private static ContainerFixture s_fixture;

    @BeforeClass
    public static void start() throws Exception
    {
        // In the Rules script, level gold returns one endpoint name and level all returns a list
        // of two addresses. Any other level returns null, which the tests expect to send the
        // message to the exit, Other.
        String body = ContainerFixture.endpoint("Rules.Entry") + ContainerFixture.endpoint("Spec.Entry")
            + ContainerFixture.endpoint("Gold") + ContainerFixture.endpoint("Silver") + ContainerFixture.endpoint("Other")
            + "<service name='Rules' class='com.bradetec.xq.service.cbr.CBRService' entry='Rules.Entry' exit='Other'>" + EVALUATOR
            + "<param name='ruleFile'>function rule() {"
            + " var f = XQServiceContext.getAddressFactory(); var level = getHeader('level');"
            + " if (level == 'gold') return 'Gold';"
            + " if (level == 'all') { var l = new java.util.ArrayList(); l.add(f.createAddress('Gold', 'ENDPOINT'));"
            + " l.add(f.createAddress('Silver', 'ENDPOINT')); return l; }"
            + " return null; }</param></service>"
            + "<service name='Spec' class='com.bradetec.xq.service.cbr.CBRService' entry='Spec.Entry' exit='Other'>" + EVALUATOR
            + "<param name='ruleInfo' type='xml'><rule:ruleSpec xmlns:rule='http://www.bradetec.com/rule'>"
            + "<rule:routingRule><rule:condition>getHeader('level') == 'gold'</rule:condition>"
            + "<rule:endpoint endpoint_ref='Gold' type='ENDPOINT'/></rule:routingRule>"
            + "<rule:routingRule><rule:condition>getPartContent(0).indexOf('silver') != -1</rule:condition>"
            + "<rule:endpoint endpoint_ref='Silver' type='ENDPOINT'/></rule:routingRule>"
            + "</rule:ruleSpec></param></service>";
        s_fixture = new ContainerFixture(body);
    }

    @AfterClass
    public static void stop() throws Exception
    {
        s_fixture.stop();
    }

    /**
     * The level header is carried as a JMS string property, which the rules read through
     * getHeader.
     */
    private static void send(String queue, String text, String level) throws Exception
    {
        TextMessage message = s_fixture.text(text);
        message.setStringProperty("level", level);
        s_fixture.send(queue, message);
    }

    private static String receive(String queue) throws Exception
    {
        // Waits up to 10 s and returns null if nothing arrives in that time.
        TextMessage message = (TextMessage)s_fixture.receive(queue, 10000);
        return message == null ? null : message.getText();
    }

    @Test
    public void ruleFileRoutesToItsEndpointsOrForwards() throws Exception
    {
        send("Rules.Entry", "one", "gold");
        assertEquals("one", receive("Gold"));
        send("Rules.Entry", "two", "all");
        assertEquals("two", receive("Gold"));
        assertEquals("two", receive("Silver"));
        send("Rules.Entry", "three", "none");
        // "none" matches no branch, so the null result leaves the message on the exit Other.
        assertEquals("three", receive("Other"));
        // A short 500 ms wait confirms that none of the messages sent here left an extra copy on
        // Gold.
        assertNull(s_fixture.receive("Gold", 500));
    }

    @Test
    public void ruleSpecRoutesByHeadersAndPartsInOrder() throws Exception
    {
        // This message meets both conditions but is expected only on Gold, so the first routing
        // rule that holds decides.
        send("Spec.Entry", "silver and gold", "gold");
        assertEquals("silver and gold", receive("Gold"));
        send("Spec.Entry", "silver", "none");
        assertEquals("silver", receive("Silver"));
        send("Spec.Entry", "bronze", "none");
        assertEquals("bronze", receive("Other"));
        // Confirms that "silver and gold" was not also sent to Silver by the second rule.
        assertNull(s_fixture.receive("Silver", 500));
    }
}
