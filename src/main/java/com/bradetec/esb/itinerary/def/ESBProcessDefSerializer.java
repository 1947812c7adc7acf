package com.bradetec.esb.itinerary.def;

import com.bradetec.esb.itinerary.model.ESBProcess;
import com.bradetec.esb.itinerary.model.EsbNode;
import com.bradetec.esb.itinerary.model.ItineraryEndNode;
import com.bradetec.esb.process.def.ProcessDefSerializer;
import com.bradetec.esb.process.model.ActivityNode;
import com.bradetec.esb.process.model.FaultHandler;
import com.bradetec.esb.process.model.MainProcess;
import com.bradetec.esb.process.model.impl.DefaultFaultHandler;
import com.bradetec.xq.XQAddress;
import com.bradetec.xqimpl.common.XQAbstractAddressImpl;

import java.io.Writer;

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
        for (ActivityNode node = next(rootActivityNode); node instanceof EsbNode; node = next(node))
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
            Common.marshallCloseElement("step", fWriter);
        }
        Common.marshallCloseElement("process", fWriter);
        fWriter.flush();
    }

    private static ActivityNode next(ActivityNode node)
    {
        return node.getOutgoingEdges().length == 0 ? null : node.getOutgoingEdges()[0].getDestination();
    }
}
