/*
 * Writes an ESB process definition as markup text to a writer. A process element carries the
 * process name, then the exit, fault and rejected-message addresses taken from the end node. After
 * those comes one step element for each node that follows the root node. Each step holds its
 * endpoint, its default fault handler, the namespaces and mapping rules of its mapper, and its
 * cache references, in that order. The marshallRules method writes one element for each mapping
 * rule.
 */
package com.bradetec.esb.itinerary.def;

import com.bradetec.esb.itinerary.mapping.DefaultMessageMapper;
import com.bradetec.esb.itinerary.mapping.XQMsgBulkOperationAction;
import com.bradetec.esb.itinerary.mapping.XsltMappingAction;
import com.bradetec.esb.itinerary.model.ESBProcess;
import com.bradetec.esb.itinerary.model.EsbNode;
import com.bradetec.esb.itinerary.model.EsbStepNode;
import com.bradetec.esb.itinerary.model.ItineraryEndNode;
import com.bradetec.esb.process.caching.CacheReferences;
import com.bradetec.esb.process.def.ProcessDefSerializer;
import com.bradetec.esb.process.mapping.MappingAction;
import com.bradetec.esb.process.mapping.MappingRule;
import com.bradetec.esb.process.mapping.MappingRuleList;
import com.bradetec.esb.process.model.ActivityNode;
import com.bradetec.esb.process.model.FaultHandler;
import com.bradetec.esb.process.model.MainProcess;
import com.bradetec.esb.process.model.impl.DefaultFaultHandler;
import com.bradetec.xq.XQAddress;
import com.bradetec.xqimpl.common.XQAbstractAddressImpl;
import com.bradetec.xqimpl.util.xml.Namespace;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

/**
 * Writes an ESB process in the format that ESBProcessDefParser reads: the steps that follow the
 * root node, and the exits, fault and rejected-message endpoints of the process.
 */
public class ESBProcessDefSerializer implements ProcessDefSerializer
{
    public void serialize(ActivityNode rootActivityNode, MainProcess mainProcess, Writer writer) throws Throwable
    {
        // These casts throw ClassCastException unless the process is an ESBProcess whose end node
        // is an ItineraryEndNode.
        ItineraryEndNode end = (ItineraryEndNode)((ESBProcess)mainProcess).getEndNode();
        writer.write("<process");
        Common.marshallAttribute("name", mainProcess.getProcessName(), writer);
        writer.write('>');
        // Endpoints are written before any step, so the reader meets the exits, fault and rme
        // addresses first.
        for (XQAddress exit : end.getDefinedExitAddresses())
        {
            Common.marshallAddress((XQAbstractAddressImpl)exit, "exit", writer);
        }
        if (end.getFaultAddress() != null)
        {
            Common.marshallAddress((XQAbstractAddressImpl)end.getFaultAddress(), "fault", writer);
        }
        if (end.getRMEAddress() != null)
        {
            Common.marshallAddress((XQAbstractAddressImpl)end.getRMEAddress(), "rme", writer);
        }
        // The walk stops at the first node after the root that is not an EsbNode, so only the
        // chain of steps is written.
        for (ActivityNode node = ESBProcess.getNextNode(rootActivityNode); node instanceof EsbNode; node = ESBProcess.getNextNode(node))
        {
            EsbNode step = (EsbNode)node;
            writer.write("<step");
            Common.marshallAttribute("name", step.getDisplayName(), writer);
            writer.write('>');
            Common.marshallAddress((XQAbstractAddressImpl)step.getEndpointRef(null), "endpoint", writer);
            // Only a DefaultFaultHandler is written; any other handler, or none, leaves the step
            // without a faultHandler element.
            FaultHandler handler = step.getScope().getFaultHandler();
            if (handler instanceof DefaultFaultHandler)
            {
                // The catch clause's serialization string is placed as written inside the
                // element's tag.
                writer.write("<faultHandler " + ((DefaultFaultHandler)handler).getDefaultCatchClause().getSerializationString() + "/>");
            }
            // Namespaces and mapping rules are written only for a DefaultMessageMapper; a step
            // with any other mapper gets neither.
            if (step.getMessageMapper() instanceof DefaultMessageMapper)
            {
                DefaultMessageMapper mapper = (DefaultMessageMapper)step.getMessageMapper();
                for (Namespace namespace : mapper.getNamespaceMap().values())
                {
                    writer.write("<namespace");
                    Common.marshallAttribute("prefix", namespace.getPrefix(), writer);
                    Common.marshallAttribute("uri", namespace.getURI(), writer);
                    writer.write("/>");
                }
                // Rules are written in a fixed order: input, then output, then fault, each under
                // its own element name.
                marshallRules("inputMapping", mapper.getInputRules(), writer);
                marshallRules("outputMapping", mapper.getOutputRules(), writer);
                marshallRules("faultMapping", mapper.getFaultRules(), writer);
            }
            // Cache references exist only on an EsbStepNode that has a caching definition.
            if (step instanceof EsbStepNode && ((EsbStepNode)step).getCachingDefinition() != null)
            {
                for (CacheReferences cache : ((EsbStepNode)step).getCachingDefinition().getCaches().values())
                {
                    writer.write("<cache");
                    Common.marshallAttribute("name", cache.getCacheName(), writer);
                    Common.marshallAttribute("key", cache.getKeyExpression(), writer);
                    Common.marshallAttribute("keyContext", cache.getKeyContext(), writer);
                    Common.marshallAttribute("keyId", cache.getKeyId(), writer);
                    writer.write("/>");
                }
            }
            // Every step element is closed before the walk moves to the next node.
            Common.marshallCloseElement("step", writer);
        }
        Common.marshallCloseElement("process", writer);
        // The writer is flushed so that buffered text reaches its target, but it is left open for
        // the caller.
        writer.flush();
    }

    /**
     * Writes one self-closing element named elementName for each rule, in the list's iteration
     * order, with its source and target.
     */
    private static void marshallRules(String elementName, MappingRuleList rules, Writer writer) throws IOException
    {
        for (Iterator<MappingRule> it = rules.getMappingRules(); it.hasNext();)
        {
            MappingRule rule = it.next();
            writer.write('<');
            writer.write(elementName);
            Common.marshallAttribute("source", rule.getSource(), writer);
            Common.marshallAttribute("target", rule.getTarget(), writer);
            MappingAction action = rule.getMappingAction();
            // A delete bulk action inside an outputMapping rule gives an outputMapping element
            // whose action is DELETE. An action that is neither XSLT nor bulk gets no action
            // attribute at all.
            if (action instanceof XsltMappingAction)
            {
                Common.marshallAttribute("action", "XSLT", writer);
            }
            else if (action instanceof XQMsgBulkOperationAction)
            {
                Common.marshallAttribute("action", ((XQMsgBulkOperationAction)action).isDelete() ? "DELETE" : "COPY", writer);
            }
            if (rule.getMappingActionResource() != null)
            {
                // Only the first entry of the resource array is written.
                Common.marshallAttribute("resource", rule.getMappingActionResource()[0], writer);
            }
            writer.write("/>");
        }
    }
}
