/*
 * Drives CBR workers and the script evaluator directly, without a broker. The class setup
 * registers a config with endpoints A, B and Out and builds an address factory for a service named
 * Router. For each call, route builds a fresh envelope factory and service context and runs the
 * worker's rules on a message carrying a kind header. It then clears the worker and collects the
 * address names of the envelopes in the outbox. Other tests cover failing creation, the factory's
 * reflective create, per-call rules, caching versus re-reading rule getters, and a rule spec's
 * round trip through DOM, JavaScript and XML.
 */
package com.bradetec.xq.service.cbr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQServiceException;
import com.bradetec.xq.service.common.CacheableJavaScriptRule;
import com.bradetec.xq.service.common.NonCacheableJavaScriptRule;
import com.bradetec.xq.service.common.RulesSpec;
import com.bradetec.xq.service.common.ScriptEvaluator;
import com.bradetec.xqimpl.config.XQConfigManager;
import com.bradetec.xqimpl.envelope.EnvelopeFactory;
import com.bradetec.xqimpl.envelope.XQAddressFactoryImpl;
import com.bradetec.xqimpl.message.XQMessageFactoryImpl;
import com.bradetec.xqimpl.service.XQEndpointManagerImpl;
import com.bradetec.xqimpl.service.XQServiceContextImpl;
import com.bradetec.xqimpl.util.XQParametersImpl;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * The routing rules of CBR workers, run through a service context as the container gives it.
 */
public class CBRTest
{
    /**
     * Returns one result of each kind, chosen by the kind header: a name string, one address, a
     * list of two addresses, a number the test expects to be refused, and null.
     */
    private static final String RULE = "function rule() {\n"
        + "  var kind = getHeader('kind');\n"
        + "  var addresses = XQServiceContext.getAddressFactory();\n"
        + "  if (kind == 'string') return 'A';\n"
        + "  if (kind == 'address') return addresses.createAddress('B', 'ENDPOINT');\n"
        + "  if (kind == 'list') { var list = new java.util.ArrayList(); list.add(addresses.createAddress('A', 'ENDPOINT'));"
        + " list.add(addresses.createAddress('B', 'ENDPOINT')); return list; }\n"
        + "  if (kind == 'number') return 42;\n"
        + "  return null;\n"
        + "}";

    /**
     * Shared by every route call, and also handed to each envelope factory and service context.
     */
    private static XQAddressFactoryImpl s_addresses;

    @BeforeClass
    public static void readConfiguration() throws Exception
    {
        File config = File.createTempFile("cbr", ".xml");
        config.deleteOnExit();
        Files.writeString(config.toPath(), "<container name='cbr'><endpoint name='A'/><endpoint name='B'/><endpoint name='Out'/></container>");
        XQConfigManager.getInstance(config.getPath());
        s_addresses = new XQAddressFactoryImpl("Router", 1);
    }

    /**
     * @return init parameters with the script evaluator and the given parameter
     */
    private static XQParametersImpl params(String name, int type, Object value)
    {
        XQParametersImpl params = new XQParametersImpl();
        // Every parameter set built here names the script evaluator, so each test varies only the
        // parameter passed in.
        params.setParameter("ruleEvaluatorClass", 1, ScriptEvaluator.class.getName());
        params.setParameterObject(name, type, value);
        return params;
    }

    private static Element xml(String text) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness keeps the namespace URI on the rule-prefixed elements of the spec.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(text))).getDocumentElement();
    }

    /**
     * Routes a message whose header "kind" has the given value, in an envelope addressed to Out.
     *
     * @return the names of the addresses of the outgoing envelopes
     */
    private static Set<String> route(CBR cbr, String kind) throws Exception
    {
        EnvelopeFactory envelopes = new EnvelopeFactory();
        envelopes.init(s_addresses);
        // Out is the default output address, so an envelope that no rule readdresses stays
        // addressed to Out.
        envelopes.addOutputAddress(s_addresses.createEndpointAddress("Out"));
        XQServiceContextImpl ctx = XQServiceContextImpl.createServiceContextImpl(new XQEndpointManagerImpl(), envelopes,
            new com.bradetec.xq.XQAccessorFactory() { }, new XQMessageFactoryImpl(), s_addresses);
        // Names the service Router, the name that appears in the initialization error text checked
        // below.
        ctx.getParameters().setParameter("SonicXQ.ServiceName", 1, "Router");
        XQMessage msg = ctx.getMessageFactory().createMessage();
        msg.setStringHeader("kind", kind);
        // The context, envelope and message are all set before processRules reads them.
        cbr.setServiceContext(ctx);
        cbr.setEnvelope(envelopes.createDefaultEnvelope(msg));
        cbr.setMessage(msg);
        try
        {
            cbr.processRules(null);
        }
        finally
        {
            // clear runs even when processRules throws. The first test reuses one worker for five
            // route calls, including one that fails.
            cbr.clear();
        }
        // A TreeSet drops duplicates and order, so the result compares directly with Set.of.
        Set<String> names = new TreeSet<String>();
        // The outbox may hold several envelopes, and the address names of all of them are merged.
        for (ListIterator<?> out = ctx.outboxIterator(); out.hasNext();)
        {
            for (Iterator<XQAddress> it = ((XQEnvelope)out.next()).getAddresses(); it.hasNext();)
            {
                names.add(it.next().getName());
            }
        }
        return names;
    }

    private static CBR cbr(XQParametersImpl params, boolean cache) throws Exception
    {
        CBRFactory factory = new CBRFactory();
        // The init info must be set before create, which already fails for an unknown evaluator
        // class.
        factory.setInitInfo(params, cache);
        return (CBR)factory.create();
    }

    private static void assertFails(CBR cbr, String expected) throws Exception
    {
        try
        {
            route(cbr, "any");
            fail("no exception");
        }
        catch (XQServiceException e)
        {
            // The expected text may be in either the message or the cause, so both are joined
            // before the check.
            String messages = e.getMessage() + " / " + e.getCause();
            assertTrue(messages, messages.contains(expected));
        }
    }

    @Test
    public void eachResultTypeReaddressesTheEnvelope() throws Exception
    {
        CBR cbr = cbr(params("ruleFile", 1, RULE), true);
        assertEquals(Set.of("A"), route(cbr, "string"));
        assertEquals(Set.of("B"), route(cbr, "address"));
        assertEquals(Set.of("A", "B"), route(cbr, "list"));
        // A null result leaves the envelope with its default address Out.
        assertEquals(Set.of("Out"), route(cbr, "none"));
        try
        {
            route(cbr, "number");
            fail("no exception");
        }
        catch (XQServiceException e)
        {
            assertTrue(e.getMessage(), e.getMessage().startsWith("CBR Rule returned an unsupported object type"));
        }
    }

    @Test
    public void missingRuleBadHelperFileAndUnknownEvaluatorFail() throws Exception
    {
        // Creating a worker without any rule succeeds; the failure shows only when routing runs.
        assertFails(cbr(params("other", 1, "x"), false), "Router initialization failed. No javascript rules specified!");
        String spec = "<rule:ruleSpec xmlns:rule='http://www.bradetec.com/rule'><rule:helperFile url='sonicfs:///System/missing.js'/>"
            + "<rule:declarations>var x;</rule:declarations></rule:ruleSpec>";
        // The spec is passed as a DOM element. Its helper file cannot be read, so routing fails
        // with a message naming that URL.
        assertFails(cbr(params("ruleInfo", 2, xml(spec)), false), "Unable to read sonicfs:///System/missing.js");
        XQParametersImpl unknown = params("ruleFile", 1, RULE);
        unknown.setParameter("ruleEvaluatorClass", 1, "no.such.Evaluator");
        try
        {
            // Unlike the two cases above, an unknown evaluator class fails while the worker is
            // created.
            cbr(unknown, true);
            fail("no exception");
        }
        catch (XQServiceException e)
        {
            assertEquals("Rule Evaluator class not found:no.such.Evaluator", e.getMessage());
        }
    }

    @Test
    public void reflectiveCreatePassesANullArgument() throws Throwable
    {
        // matches the constructor Properties(Properties defaults)
        assertEquals(new Properties(), new CBRFactory().create(Properties.class.getName(), null, new Object[] { null }));
    }

    @Test
    public void aRuntimeRuleLeavesTheDefaultRuleToLaterCalls() throws Exception
    {
        ScriptEvaluator evaluator = new ScriptEvaluator();
        evaluator.init(params("ruleFile", 1, "function rule() { return 'default'; }"));
        // A rule passed at evaluation time applies to that call only. The next call, with null
        // parameters, falls back to the rule given at init.
        assertEquals("runtime", evaluator.evaluateRule(params("ruleFile", 1, "function rule() { return 'runtime'; }"), null, null));
        assertEquals("default", evaluator.evaluateRule(null, null, null));
    }

    @Test
    public void cachingGetterKeepsItsRuleAndNonCachingRereadsTheReference() throws Exception
    {
        File file = File.createTempFile("rule", ".js");
        file.deleteOnExit();
        Files.writeString(file.toPath(), "first");
        XQParametersImpl params = new XQParametersImpl();
        // Stores the inline text "inline" together with a reference to the file, which holds
        // "first".
        params.setInfo("ruleFile", 1, "inline", file.toURI().toString());
        CacheableJavaScriptRule caching = new CacheableJavaScriptRule();
        NonCacheableJavaScriptRule nonCaching = new NonCacheableJavaScriptRule();
        assertEquals("inline", caching.getRule(params));
        assertEquals("first", nonCaching.getRule(params));
        // Both the file and the inline text change here. The caching getter keeps answering
        // "inline", while the non-caching getter re-reads the file and gets "second".
        Files.writeString(file.toPath(), "second");
        params.setInfo("ruleFile", 1, "changed", file.toURI().toString());
        assertEquals("inline", caching.getRule(params));
        assertEquals("second", nonCaching.getRule(params));
        // With no ruleFile parameter at all, the non-caching getter returns null.
        assertNull(nonCaching.getRule(new XQParametersImpl()));
    }

    @Test
    public void rulesSpecWritesItsXmlBack() throws Exception
    {
        RulesSpec spec = new RulesSpec(xml("<rule:ruleSpec xmlns:rule='http://www.bradetec.com/rule'>"
            + "<rule:routingRule><rule:condition>getHeader('a') == 'x'</rule:condition>"
            + "<rule:endpoint endpoint_ref='P' type='PROCESS'/></rule:routingRule></rule:ruleSpec>"));
        RulesSpec copy = new RulesSpec(spec.toDOM());
        assertEquals("getHeader('a') == 'x'", copy.getRoutingRules()[0].getConditionExpression());
        // Type PROCESS is expected to become endpoint code 2, and that code is what the generated
        // createAddress call receives.
        assertEquals(2, copy.getRoutingRules()[0].getEndpointCode());
        assertTrue(copy.toJavaScript(), copy.toJavaScript().contains("if (getHeader('a') == 'x')\n"
            + "        return XQServiceContext.getAddressFactory().createAddress(\"P\", 2);"));
        String source = spec.toXMLSource();
        assertTrue(source, source.contains("<rule:endpoint endpoint_ref=\"P\" type=\"PROCESS\"/>"));
        // A spec with no rules yields null JavaScript, not an empty script.
        assertNull(new RulesSpec().toJavaScript());
    }
}
