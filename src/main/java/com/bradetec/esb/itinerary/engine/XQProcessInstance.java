package com.bradetec.esb.itinerary.engine;

import com.bradetec.esb.itinerary.model.ESBProcess;
import com.bradetec.esb.itinerary.model.EsbNode;
import com.bradetec.esb.itinerary.model.ItineraryEndNode;
import com.bradetec.esb.process.engine.ProcessInstance;
import com.bradetec.esb.process.model.ActivityNode;
import com.bradetec.esb.process.model.Token;
import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * One run of an ESB process. A sub-process instance runs as a step of its parent; what reaches
 * its end is collected as the step's output instead of being sent to an exit, as it is for an
 * instance that collects its results.
 */
public class XQProcessInstance implements ProcessInstance
{
    private final ESBProcess m_process;
    private final XQProcessInstance m_parent;
    private final String m_stepPrefix;
    private final ProcessInstanceProps m_props = new ProcessInstanceProps();
    private final List<XQMessage> m_results = Collections.synchronizedList(new ArrayList<XQMessage>());
    private final List<XQMessage> m_rejected = Collections.synchronizedList(new ArrayList<XQMessage>());
    private volatile boolean m_terminated;
    private boolean m_collectResults;

    /**
     * @param parent the instance this one is a step of, or null
     * @param parentStepName the complete name of that step, or null
     */
    public XQProcessInstance(ESBProcess process, XQProcessInstance parent, String parentStepName)
    {
        m_process = process;
        m_parent = parent;
        m_collectResults = parent != null;
        m_stepPrefix = (parentStepName == null ? "" : parentStepName + "/") + process.getProcessName() + ":";
    }

    public ESBProcess getProcessDefinition()
    {
        return m_process;
    }

    public boolean isSubProcess()
    {
        return m_parent != null;
    }

    /**
     * @return the step's name qualified by its process and the steps that process runs in, such
     *         as "Outer:call/Inner:upper"
     */
    public String getCompleteStepName(String stepDisplayName)
    {
        return m_stepPrefix + stepDisplayName;
    }

    /**
     * @return where the output of the token's node goes by default: the address of the next step,
     *         or the exits of the process after the last; null when the node has no next node
     */
    public Set<XQAddress> getNextAddresses(Token token)
    {
        ActivityNode next = ESBProcess.getNextNode(token.getFromActivityNode());
        if (next == null)
        {
            return null;
        }
        if (next instanceof ItineraryEndNode)
        {
            return ((ItineraryEndNode)next).getExitAddresses();
        }
        Set<XQAddress> addresses = new LinkedHashSet<XQAddress>();
        if (next instanceof EsbNode)
        {
            addresses.add(((EsbNode)next).getEndpointRef(null));
        }
        return addresses;
    }

    public ProcessInstanceProps getProcessInstanceProperties()
    {
        return m_props;
    }

    /**
     * Makes what reaches the end of this instance its results instead of going to the exits, as
     * for a sub-process.
     */
    public void collectResults()
    {
        m_collectResults = true;
    }

    public boolean collectsResults()
    {
        return m_collectResults;
    }

    /**
     * Collects a message that reached the end of this instance.
     */
    public void addResult(XQMessage message)
    {
        m_results.add(message);
    }

    public List<XQMessage> getResults()
    {
        return m_results;
    }

    /**
     * Keeps a message that this instance, which a run tests, rejected.
     */
    public void addRejected(XQMessage message)
    {
        m_rejected.add(message);
    }

    public List<XQMessage> getRejected()
    {
        return m_rejected;
    }

    public void terminate()
    {
        m_terminated = true;
    }

    public boolean isTerminated()
    {
        return m_terminated;
    }
}
