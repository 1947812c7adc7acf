/*
 * Deploys three CBR services whose rules are XPath conditions over an order document and checks
 * where the orders land. X reads its rules from the config. Off has the same rules with routing
 * disabled. Part takes its rules from the message part with id "rules". One fixture on an embedded
 * broker serves every test and is stopped after all of them.
 */
package com.bradetec.xq.service.xcbr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.bradetec.xqimpl.service.ContainerFixture;

import java.util.HashMap;

import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CBR services with XCBR rules, XPath conditions over the message's first XML part.
 */
public class XCBRServiceTest
{
    /**
     * The rules are checked in order: a total above 100 goes to X.Big and region eu goes to X.Eu.
     * The o prefix is declared on ruleSpec so that both conditions can use it.
     */
    private static final String RULES = "<rule:ruleSpec xmlns:rule='http://www.bradetec.com/rule' xmlns:o='urn:order'>"
        + "<rule:routingRule><rule:condition>/o:order/o:total &gt; 100</rule:condition><rule:endpoint endpoint_ref='X.Big' type='ENDPOINT'/></rule:routingRule>"
        + "<rule:routingRule><rule:condition>/o:order[@region='eu']</rule:condition><rule:endpoint endpoint_ref='X.Eu' type='ENDPOINT'/></rule:routingRule>"
        + "</rule:ruleSpec>";

    private static ContainerFixture s_fixture;

    @BeforeClass
    public static void start() throws Exception
    {
        StringBuilder config = new StringBuilder();
        // Declares one endpoint for each queue that the three services and the tests use.
        for (String name : new String[] { "X.Big", "X.Eu", "X.Entry", "X.Exit", "Off.Entry", "Off.Exit", "Part.Entry", "Part.Exit" })
        {
            config.append(ContainerFixture.endpoint(name));
        }
        String cbr = "class='com.bradetec.xq.service.cbr.CBRService'";
        config.append("<service name='X' " + cbr + " entry='X.Entry' exit='X.Exit'><param name='xcbrRuleInfo' type='xml'>" + RULES
            + "</param><param name='xcbrTracingLevel'>1</param></service>");
        config.append("<service name='Off' " + cbr + " entry='Off.Entry' exit='Off.Exit'><param name='xcbrRuleInfo' type='xml'>" + RULES
            + "</param><param name='xcbrDisableRouting'>true</param></service>");
        config.append("<service name='Part' " + cbr + " entry='Part.Entry' exit='Part.Exit'><param name='xcbrRuleInfoPartId'>rules</param></service>");
        s_fixture = new ContainerFixture(config.toString());
    }

    @AfterClass
    public static void stop() throws Exception
    {
        s_fixture.stop();
    }

    /**
     * XQContentType marks the body as text/xml, so the order counts as an XML part for the XPath
     * rules.
     */
    private static TextMessage order(String region, int total) throws Exception
    {
        TextMessage message = s_fixture.text("<o:order xmlns:o='urn:order' region='" + region + "'><o:total>" + total + "</o:total></o:order>");
        message.setStringProperty("XQContentType", "text/xml");
        return message;
    }

    @Test
    public void eachMessageGoesWhereTheFirstRuleThatHoldsSends() throws Exception
    {
        s_fixture.send("X.Entry", order("us", 150));
        assertNotNull(s_fixture.receive("X.Big", 10000));
        // Total 50 fails the first rule and region eu meets the second, so X.Eu is expected.
        s_fixture.send("X.Entry", order("eu", 50));
        assertNotNull(s_fixture.receive("X.Eu", 10000));
        // Confirms that the EU order did not also reach X.Big.
        assertNull(s_fixture.receive("X.Big", 500));
    }

    @Test
    public void withNoRuleThatHoldsTheMessageGoesToTheExit() throws Exception
    {
        // A US order with total 50 meets neither rule.
        s_fixture.send("X.Entry", order("us", 50));
        assertNotNull(s_fixture.receive("X.Exit", 10000));
    }

    @Test
    public void disabledRoutingSendsTheMessageOnUnchanged() throws Exception
    {
        s_fixture.send("Off.Entry", order("eu", 150));
        // This order meets both rules, yet with routing disabled it must reach Off.Exit with its
        // text unchanged. A second order built from the same values supplies that text.
        assertEquals(order("eu", 150).getText(), ((TextMessage)s_fixture.receive("Off.Exit", 10000)).getText());
    }

    @Test
    public void rulesMayComeInAMessagePart() throws Exception
    {
        // Each array gives a part id, content type, content and part headers. The rules part comes
        // first, with &gt; written as >. The order, with region eu and total 10, meets only the
        // second rule, so it is expected on X.Eu.
        ObjectMessage message = s_fixture.parts(new Object[] { "rules", "text/xml", RULES.replace("&gt;", ">"), new HashMap<String, String>() },
            new Object[] { "order", "text/xml", order("eu", 10).getText(), new HashMap<String, String>() });
        s_fixture.send("Part.Entry", message);
        Message routed = s_fixture.receive("X.Eu", 10000);
        assertNotNull(routed);
    }
}
