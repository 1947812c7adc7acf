/*
 * Turns an ESB process definition into a MainProcess graph. parse gets a DOM root element from
 * whichever of three resource forms it is given. It then builds the start, end and final nodes and
 * walks the root's children in document order, putting exit, fault and RME addresses on the end
 * node and chaining one node per step. createStep builds each step from its endpoint address, then
 * fills one shared message mapper, cache references and an optional fault handler from the step's
 * children. connect adds each edge to the process and sets a guard only when one is given.
 */
package com.bradetec.esb.itinerary.def;

import com.bradetec.esb.expression.ExpressionFactory;
import com.bradetec.esb.itinerary.mapping.DefaultFaultMappingRule;
import com.bradetec.esb.itinerary.mapping.DefaultInputMappingRule;
import com.bradetec.esb.itinerary.mapping.DefaultMessageMapper;
import com.bradetec.esb.itinerary.mapping.DefaultOutputMappingRule;
import com.bradetec.esb.itinerary.mapping.MappingUtils;
import com.bradetec.esb.itinerary.mapping.NoOpMappingAction;
import com.bradetec.esb.itinerary.mapping.XQMsgBulkOperationAction;
import com.bradetec.esb.itinerary.mapping.XsltMappingAction;
import com.bradetec.esb.itinerary.model.DynamicAddressFaultHandler;
import com.bradetec.esb.itinerary.model.DynamicAddressStepNode;
import com.bradetec.esb.itinerary.model.ESBProcess;
import com.bradetec.esb.itinerary.model.EsbNode;
import com.bradetec.esb.itinerary.model.EsbStepNode;
import com.bradetec.esb.itinerary.model.ItineraryEndNode;
import com.bradetec.esb.itinerary.model.ItineraryStartNode;
import com.bradetec.esb.itinerary.model.MergeEndGuard;
import com.bradetec.esb.itinerary.model.ProcessExitGuard;
import com.bradetec.esb.itinerary.model.StepConnector;
import com.bradetec.esb.itinerary.model.TerminateStepNode;
import com.bradetec.esb.process.def.ProcessDefParser;
import com.bradetec.esb.process.caching.CacheReferences;
import com.bradetec.esb.process.caching.CachingDefinition;
import com.bradetec.esb.process.def.ProcessResource;
import com.bradetec.esb.process.mapping.MappingAction;
import com.bradetec.esb.process.model.ActivityEdge;
import com.bradetec.esb.process.model.ActivityNode;
import com.bradetec.esb.process.model.Guard;
import com.bradetec.esb.process.model.MainProcess;
import com.bradetec.esb.process.model.ProcessModelException;
import com.bradetec.esb.process.model.impl.DefaultActivityEdge;
import com.bradetec.esb.process.model.impl.DefaultActivityNode;
import com.bradetec.esb.process.model.impl.DefaultFaultHandler;
import com.bradetec.xqimpl.common.XQAbstractAddressImpl;
import com.bradetec.xqimpl.envelope.XQAddressImpl;
import com.bradetec.xqimpl.service.XQContainer;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stax.StAXSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Parses an ESB process definition:
 * <pre>
 * &lt;process name="..."&gt;
 *   &lt;exit type="ENDPOINT" endpoint_ref="..."/&gt;                (any number; none: the reply-to)
 *   &lt;fault type="ENDPOINT" endpoint_ref="..."/&gt;               (optional)
 *   &lt;rme type="ENDPOINT" endpoint_ref="..."/&gt;                 (optional)
 *   &lt;step name="..."&gt;                                          (any number, in order)
 *     &lt;endpoint type="SERVICE|PROCESS|EXPRESSION" endpoint_ref="..."/&gt;
 *     &lt;faultHandler type="PROCESS|EXPRESSION" endpoint_ref="..."/&gt;  (optional)
 *     &lt;namespace prefix="..." uri="..."/&gt;                     (any number)
 *     &lt;inputMapping source="${...}" target="${...}" action="XSLT|COPY|DELETE" resource="..."/&gt;
 *     &lt;outputMapping .../&gt; &lt;faultMapping .../&gt;              (any number, run in order)
 *     &lt;cache name="..." key="${...}" keyContext="step|address|top-level-process|none"
 *            keyId="..."/&gt;                                   (any number; keyId: the name)
 *   &lt;/step&gt;
 * &lt;/process&gt;
 * </pre>
 * The service InternalStep.Terminate makes a terminate step. The model is a start node, one
 * node per step joined in order by step connectors, and the end node, which every step and an
 * empty process's start node also lead to, behind a process exit guard; the end node leads to a
 * final node behind a merge end guard. A fault handler process must be deployed before.
 */
public class ESBProcessDefParser implements ProcessDefParser
{
    public MainProcess parse(ProcessResource res)
    {
        Element root;
        try
        {
            // A resource that already holds a DOM is used directly, a StAX-backed one is copied
            // into a DOM, and any other is parsed from its byte stream.
            if (res instanceof ESBProcessXmlResource)
            {
                root = ((ESBProcessXmlResource)res).getRootElement();
            }
            else if (res instanceof ESBProcessXmlStreamResource)
            {
                DOMResult result = new DOMResult();
                // An identity transformer fed by the StAXSource fills the DOMResult, whose node is
                // a Document, so its document element becomes the root.
                TransformerFactory.newDefaultInstance().newTransformer().transform(new StAXSource(((ESBProcessXmlStreamResource)res).getXMLStreamReader()), result);
                root = ((Document)result.getNode()).getDocumentElement();
            }
            else
            {
                try (InputStream in = res.getInputStream())
                {
                    root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
                }
            }
        }
        catch (Exception e)
        {
            throw new ProcessModelException("Cannot read the process definition " + res.getLocation() + ": " + e);
        }
        // A name supplied by the resource takes precedence over the root's name attribute.
        String name = res.getName() != null ? res.getName() : root.getAttribute("name");
        ESBProcess process = new ESBProcess(name, res.getLocation());
        ItineraryStartNode start = new ItineraryStartNode(process);
        ItineraryEndNode end = new ItineraryEndNode("endNode", process);
        process.setInitialNode(start);
        process.setEndNode(end);
        process.setOutOfBandTokenHandler(end);
        // The edge from the end node to the final node carries a MergeEndGuard, and it is added
        // before any step is read, so an empty process has it too.
        connect(process, new DefaultActivityEdge(end, new DefaultActivityNode("finalNode", process)), new MergeEndGuard());
        // previous holds the last node chained so far and stays the start node until the first
        // step is read.
        ActivityNode previous = start;
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (!(n instanceof Element))
            {
                continue;
            }
            Element e = (Element)n;
            String tag = e.getTagName();
            // exit, fault and rme elements may come before, between or after steps, because they
            // only set addresses on the end node and do not change the chain.
            if ("exit".equals(tag))
            {
                end.addExitAddress(address(e));
            }
            else if ("fault".equals(tag))
            {
                end.setFaultAddress(address(e));
            }
            else if ("rme".equals(tag))
            {
                end.setRMEAddress(address(e));
            }
            else if ("step".equals(tag))
            {
                EsbNode step = createStep(process, e);
                // Each step is joined to the node before it, which is the start node for the first
                // step.
                connect(process, new StepConnector(previous, step), null);
                // Each step except the last gets its exit edge when the next step is found, and
                // the last step gets its exit edge after the loop. For steps A, B and C the edges
                // are start-A, A-B, A-end, B-C, B-end and then C-end. The start node gets an exit
                // edge only in an empty process.
                if (previous != start)
                {
                    connect(process, new DefaultActivityEdge(previous, end), new ProcessExitGuard(end));
                }
                previous = step;
            }
            else
            {
                // Any other tag aborts parsing of the whole process.
                throw new ProcessModelException("Unknown element <" + tag + "> in process " + name);
            }
        }
        start.setEmptyProcess(previous == start);
        // The last step, or the start node of an empty process, is joined to the end node behind a
        // ProcessExitGuard.
        connect(process, new DefaultActivityEdge(previous, end), new ProcessExitGuard(end));
        return process;
    }

    private static EsbNode createStep(ESBProcess process, Element stepElement)
    {
        String name = stepElement.getAttribute("name");
        // child throws ProcessModelException when the step has no endpoint element, so each step
        // needs one, and only the first endpoint element is read.
        XQAbstractAddressImpl address = address(child(stepElement, "endpoint", name));
        EsbNode step;
        // Type code 1 together with the name InternalStep.Terminate yields a TerminateStepNode,
        // which gets no endpoint reference.
        if (address.getType() == 1 && "InternalStep.Terminate".equals(address.getName()))
        {
            step = new TerminateStepNode(name, name, process);
        }
        else
        {
            // Type code 4 selects a DynamicAddressStepNode and any other code an EsbStepNode; both
            // keep the parsed address as their endpoint reference.
            step = address.getType() == 4 ? new DynamicAddressStepNode(name, process) : new EsbStepNode(name, process);
            step.setEndpointRef(address);
        }
        // A single mapper collects the namespaces and the input, output and fault rules of this
        // step, in document order.
        DefaultMessageMapper mapper = new DefaultMessageMapper();
        ExpressionFactory factory = MappingUtils.getStaticExpressionFactory();
        for (Node n = stepElement.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (!(n instanceof Element))
            {
                continue;
            }
            Element e = (Element)n;
            String source = e.getAttribute("source");
            String target = e.getAttribute("target");
            String action = e.getAttribute("action");
            // XSLT gives an XsltMappingAction. COPY or DELETE gives a bulk message operation whose
            // flag is true only for DELETE. Any other value, an absent action included, gives a
            // NoOpMappingAction.
            MappingAction mappingAction = "XSLT".equals(action) ? new XsltMappingAction()
                : "COPY".equals(action) || "DELETE".equals(action) ? new XQMsgBulkOperationAction("DELETE".equals(action)) : new NoOpMappingAction();
            // resources is null when there is no resource attribute and a one-element array
            // otherwise.
            String[] resources = e.hasAttribute("resource") ? new String[] { e.getAttribute("resource") } : null;
            // Cases that break reach setMessageMapper below, while cache and unknown tags continue
            // past it. A step whose only children are endpoint, cache or faultHandler therefore
            // gets no mapper from this loop.
            switch (e.getTagName())
            {
                case "namespace":
                    mapper.addNamespace(e.getAttribute("prefix"), e.getAttribute("uri"));
                    break;
                case "inputMapping":
                    mapper.addInputMappingRule(new DefaultInputMappingRule(factory, source, target, mappingAction, resources));
                    break;
                case "outputMapping":
                    mapper.addOutputMappingRule(new DefaultOutputMappingRule(factory, source, target, mappingAction, resources));
                    break;
                case "faultMapping":
                    mapper.addFaultMappingRule(new DefaultFaultMappingRule(factory, source, target, mappingAction, resources));
                    break;
                case "cache":
                    // The caching definition is created by the first cache element. Each cache
                    // element adds a reference whose keyId defaults to the cache name.
                    if (((EsbStepNode)step).getCachingDefinition() == null)
                    {
                        ((EsbStepNode)step).setCachingDefinition(new CachingDefinition());
                    }
                    ((EsbStepNode)step).getCachingDefinition().addCacheReferences(new CacheReferences(e.getAttribute("name"), e.getAttribute("key"),
                        e.getAttribute("keyContext"), e.hasAttribute("keyId") ? e.getAttribute("keyId") : e.getAttribute("name")));
                    continue;
                default:
                    continue;
            }
            // The same mapper object is set again after each namespace or mapping element, so
            // rules added later still reach the step.
            step.setMessageMapper(mapper);
        }
        // Namespaces are copied only after all children are read, so cache keys see every
        // namespace of the step even when a namespace element follows the cache element.
        if (step instanceof EsbStepNode && ((EsbStepNode)step).getCachingDefinition() != null)
        {
            ((EsbStepNode)step).getCachingDefinition().getNamespaceMap().putAll(mapper.getNamespaceMap());
        }
        Element handler = child(stepElement, "faultHandler", null);
        if (handler != null)
        {
            XQAbstractAddressImpl handlerAddress = address(handler);
            // Type code 4 gives a DynamicAddressFaultHandler whose default catch clause is the
            // handler address's name.
            if (handlerAddress.getType() == 4)
            {
                DynamicAddressFaultHandler faultHandler = new DynamicAddressFaultHandler(step);
                faultHandler.setDefaultCatchClause(handlerAddress.getName());
                step.getScope().setFaultHandler(faultHandler);
            }
            else
            {
                // When there is no process engine, or no process of that name is deployed yet,
                // handlerProcess is null and parsing fails below.
                ESBProcess handlerProcess = XQContainer.getProcessEngine() == null ? null : XQContainer.getProcessEngine().getProcessByName(handlerAddress.getName());
                if (handlerAddress.getType() != 2 || handlerProcess == null)
                {
                    // Any handler type code other than 2 also ends up here, even when a process of
                    // that name is deployed.
                    throw new ProcessModelException("The fault handler of step " + name + " is not a deployed process: " + handlerAddress);
                }
                DefaultFaultHandler faultHandler = new DefaultFaultHandler(step);
                faultHandler.setDefaultCatchClause(handlerProcess);
                step.getScope().setFaultHandler(faultHandler);
            }
        }
        return step;
    }

    /**
     * A null guard leaves the edge's guard untouched; either way the edge is added to the process.
     */
    private static void connect(ESBProcess process, ActivityEdge edge, Guard guard)
    {
        if (guard != null)
        {
            edge.setGuard(guard);
        }
        process.addActivityEdge(edge);
    }

    /**
     * @param stepName the step that must have the child, or null when it is optional
     */
    private static Element child(Element parent, String tag, String stepName)
    {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element && tag.equals(((Element)n).getTagName()))
            {
                return (Element)n;
            }
        }
        // A step name marks the child as required, so a missing child fails with that name in the
        // message, while optional lookups get null.
        if (stepName != null)
        {
            throw new ProcessModelException("Step " + stepName + " has no <" + tag + ">");
        }
        return null;
    }

    private static XQAbstractAddressImpl address(Element e)
    {
        // The endpoint_ref attribute gives the address name, and the type attribute is turned into
        // the integer code that createStep tests.
        return new XQAddressImpl(e.getAttribute("endpoint_ref"), XQAbstractAddressImpl.getTypeAsInt(e.getAttribute("type")));
    }
}
