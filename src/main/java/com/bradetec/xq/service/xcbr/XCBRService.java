/*
 * Routes each incoming envelope by XCBR rules and passes it on. service reads the routing, tracing
 * and rule parameters once, then hands each envelope to route, which finds the rules and the first
 * XML part, sets the namespace context, and tries each condition in turn. One XPath object serves
 * every envelope, and route resets its namespace context each time. An envelope reaches the
 * outgoing list only if route raises no exception.
 */
package com.bradetec.xq.service.xcbr;

import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQInitContext;
import com.bradetec.xq.XQLog;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQParameters;
import com.bradetec.xq.XQPart;
import com.bradetec.xq.XQService;
import com.bradetec.xq.XQServiceContext;
import com.bradetec.xq.XQServiceException;
import com.bradetec.xq.service.common.RoutingRule;
import com.bradetec.xq.service.common.RulesSpec;
import com.bradetec.xq.service.common.ServiceConstants;
import com.bradetec.xqimpl.util.log.XQLogImpl;

import java.util.Collections;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Handles the XCBR requests of a CBR service: those whose parameters carry XCBR rules, a
 * rule:ruleSpec in xcbrRuleInfo or in the message part whose content id xcbrRuleInfoPartId names.
 * Each condition is an XPath expression over the message's first XML part, with the namespaces
 * in scope at the ruleSpec; the first that holds gives the address, and with none the envelope
 * goes on to the exit. xcbrDisableRouting true sends it on unchanged; xcbrTracingLevel above 0
 * logs each decision.
 */
public class XCBRService implements XQService
{
    private static final XQLog s_log = XQLogImpl.getInstance();

    public XCBRService()
    {
    }

    /**
     * Nothing to prepare: XCBR rules come with each request.
     */
    public void init(XQInitContext ctx) throws XQServiceException
    {
    }

    /**
     * @return whether the context's parameters hold XCBR rules or the part that has them
     */
    public boolean isXCBR(XQServiceContext ctx)
    {
        XQParameters params = ctx.getParameters();
        // Rules are looked up as an object of type 2 (an XML element) and the part id as text of
        // type 1, the types XQConfiguration gives xml and text parameters.
        return params.getParameterObject(ServiceConstants.XCBRRULEINFO, 2) != null
            || params.getParameter(ServiceConstants.XCBRRULEINFOPARTID, 1) != null;
    }

    public void service(XQServiceContext ctx) throws XQServiceException
    {
        XQParameters params = ctx.getParameters();
        // parseBoolean gives false for a missing value, so routing is on unless the parameter says
        // true.
        boolean disabled = Boolean.parseBoolean(params.getParameter(ServiceConstants.XCBRDISABLEROUTING, 1));
        // A missing value becomes "0", which means no tracing; text that is not a number throws
        // NumberFormatException before any envelope is taken.
        int tracing = Integer.parseInt(params.getParameter(ServiceConstants.XCBRTRACINGLEVEL, 1, "0"));
        Element rules = (Element)params.getParameterObject(ServiceConstants.XCBRRULEINFO, 2);
        String rulesPartId = params.getParameter(ServiceConstants.XCBRRULEINFOPARTID, 1);
        XPath xpath = XPathFactory.newInstance().newXPath();
        while (ctx.hasNextIncoming())
        {
            XQEnvelope env = ctx.getNextIncoming();
            try
            {
                if (!disabled)
                {
                    route(ctx, env, rules, rulesPartId, xpath, tracing);
                }
            }
            catch (XQServiceException e)
            {
                // Rethrown as it is, so it is not wrapped a second time below.
                throw e;
            }
            catch (Exception e)
            {
                // Parse, XPath and cast failures end up here; this envelope is not added to the
                // outgoing list and the ones after it are not read.
                throw new XQServiceException("Error encountered processing XCBR rules: " + e.getMessage(), e);
            }
            // When routing is disabled or no condition holds, the envelope keeps the addresses it
            // came with.
            ctx.addOutgoing(env);
        }
    }

    private void route(XQServiceContext ctx, XQEnvelope env, Element rules, String rulesPartId, XPath xpath, int tracing) throws Exception
    {
        XQMessage msg = env.getMessage();
        Document document = null;
        for (int i = 0; i < msg.getPartCount(); i++)
        {
            XQPart part = msg.getPart(i);
            // The rules part replaces the rules parameter and is never taken as the document, even
            // if it is XML; if several parts have that content id, the last one wins.
            if (rulesPartId != null && rulesPartId.equals(part.getContentId()))
            {
                rules = msg.getPartAsDocument(i, false).getDocumentElement();
            }
            else if (document == null && String.valueOf(part.getContentType()).contains("xml"))
            {
                document = msg.getPartAsDocument(i, false);
            }
        }
        if (rules == null)
        {
            throw new XQServiceException("No XCBR rules in " + ServiceConstants.XCBRRULEINFO + " or in the part " + rulesPartId);
        }
        // A final copy, so the anonymous NamespaceContext can read it.
        final Element scope = rules;
        xpath.setNamespaceContext(new NamespaceContext()
        {
            public String getNamespaceURI(String prefix)
            {
                String uri = scope.lookupNamespaceURI(prefix);
                // An unbound prefix maps to the empty namespace URI instead of null.
                return uri == null ? XMLConstants.NULL_NS_URI : uri;
            }

            public String getPrefix(String namespaceURI)
            {
                return scope.lookupPrefix(namespaceURI);
            }

            public Iterator getPrefixes(String namespaceURI)
            {
                return Collections.singleton(getPrefix(namespaceURI)).iterator();
            }
        });
        for (RoutingRule rule : new RulesSpec(rules).getRoutingRules())
        {
            // With no XML part every condition is false, so the envelope goes on to the exit.
            boolean holds = document != null && (Boolean)xpath.evaluate(rule.getConditionExpression(), document, XPathConstants.BOOLEAN);
            if (tracing > 0)
            {
                s_log.logInformation("XCBR condition " + rule.getConditionExpression() + (holds ? " holds: to " + rule.getEndpointKind() + " " + rule.getEndpointName() : " does not hold"));
            }
            if (holds)
            {
                // Clearing first makes the rule's address replace the envelope's route instead of
                // adding to it.
                env.clearAddresses();
                env.addAddress(ctx.getAddressFactory().createAddress(rule.getEndpointName(), rule.getEndpointCode()));
                // Only the first rule that holds is used; later rules are neither evaluated nor
                // traced.
                return;
            }
        }
        if (tracing > 0)
        {
            s_log.logInformation("No XCBR condition holds: the message goes on to the exit");
        }
    }

    public void destroy()
    {
    }
}
