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
    public void serialize(ActivityNode rootActivityNode, MainProcess mainProcess, Writer fWriter) throws Throwable
    {
        ItineraryEndNode end = (ItineraryEndNode)((ESBProcess)mainProcess).getEndNode();
        fWriter.write("<process");
        Common.marshallAttribute("name", mainProcess.getProcessName(), fWriter);
        fWriter.write('>');
        for (XQAddress exit : end.getDefinedExitAddresses())
        {
            Common.marshallAddress((XQAbstractAddressImpl)exit, "exit", fWriter);
        }
        if (end.getFaultAddress() != null)
        {
            Common.marshallAddress((XQAbstractAddressImpl)end.getFaultAddress(), "fault", fWriter);
        }
        if (end.getRMEAddress() != null)
        {
            Common.marshallAddress((XQAbstractAddressImpl)end.getRMEAddress(), "rme", fWriter);
        }
        for (ActivityNode node = ESBProcess.getNextNode(rootActivityNode); node instanceof EsbNode; node = ESBProcess.getNextNode(node))
        {
            EsbNode step = (EsbNode)node;
            fWriter.write("<step");
            Common.marshallAttribute("name", step.getDisplayName(), fWriter);
            fWriter.write('>');
            Common.marshallAddress((XQAbstractAddressImpl)step.getEndpointRef(null), "endpoint", fWriter);
            FaultHandler handler = step.getScope().getFaultHandler();
            if (handler instanceof DefaultFaultHandler)
            {
                fWriter.write("<faultHandler " + ((DefaultFaultHandler)handler).getDefaultCatchClause().getSerializationString() + "/>");
            }
            if (step.getMessageMapper() instanceof DefaultMessageMapper)
            {
                DefaultMessageMapper mapper = (DefaultMessageMapper)step.getMessageMapper();
                for (Namespace namespace : mapper.getNamespaceMap().values())
                {
                    fWriter.write("<namespace");
                    Common.marshallAttribute("prefix", namespace.getPrefix(), fWriter);
                    Common.marshallAttribute("uri", namespace.getURI(), fWriter);
                    fWriter.write("/>");
                }
                marshallRules("inputMapping", mapper.getInputRules(), fWriter);
                marshallRules("outputMapping", mapper.getOutputRules(), fWriter);
                marshallRules("faultMapping", mapper.getFaultRules(), fWriter);
            }
            if (step instanceof EsbStepNode && ((EsbStepNode)step).getCachingDefinition() != null)
            {
                for (CacheReferences cache : ((EsbStepNode)step).getCachingDefinition().getCaches().values())
                {
                    fWriter.write("<cache");
                    Common.marshallAttribute("name", cache.getCacheName(), fWriter);
                    Common.marshallAttribute("key", cache.getKeyExpression(), fWriter);
                    Common.marshallAttribute("keyContext", cache.getKeyContext(), fWriter);
                    Common.marshallAttribute("keyId", cache.getKeyId(), fWriter);
                    fWriter.write("/>");
                }
            }
            Common.marshallCloseElement("step", fWriter);
        }
        Common.marshallCloseElement("process", fWriter);
        fWriter.flush();
    }

    private static void marshallRules(String elementName, MappingRuleList rules, Writer fWriter) throws IOException
    {
        for (Iterator<MappingRule> it = rules.getMappingRules(); it.hasNext();)
        {
            MappingRule rule = it.next();
            fWriter.write('<');
            fWriter.write(elementName);
            Common.marshallAttribute("source", rule.getSource(), fWriter);
            Common.marshallAttribute("target", rule.getTarget(), fWriter);
            MappingAction action = rule.getMappingAction();
            if (action instanceof XsltMappingAction)
            {
                Common.marshallAttribute("action", "XSLT", fWriter);
            }
            else if (action instanceof XQMsgBulkOperationAction)
            {
                Common.marshallAttribute("action", ((XQMsgBulkOperationAction)action).isDelete() ? "DELETE" : "COPY", fWriter);
            }
            if (rule.getMappingActionResource() != null)
            {
                Common.marshallAttribute("resource", rule.getMappingActionResource()[0], fWriter);
            }
            fWriter.write("/>");
        }
    }
}
