package com.bradetec.esb.itinerary.engine;

import com.bradetec.esb.framework.EsbMessageExchange;
import com.bradetec.esb.itinerary.def.ESBProcessDefFactory;
import com.bradetec.esb.itinerary.def.ESBProcessResourceFactory;
import com.bradetec.esb.itinerary.model.CompositeToken;
import com.bradetec.esb.itinerary.model.ESBProcess;
import com.bradetec.esb.itinerary.model.EsbNode;
import com.bradetec.esb.itinerary.model.EsbStepNode;
import com.bradetec.esb.itinerary.model.ItineraryEndNode;
import com.bradetec.esb.itinerary.model.FlowTerminationNode;
import com.bradetec.esb.itinerary.model.ItineraryStartNode;
import com.bradetec.esb.itinerary.model.RunDebugUtil;
import com.bradetec.esb.itinerary.model.StepConnector;
import com.bradetec.esb.itinerary.model.TerminateStepNode;
import com.bradetec.esb.process.caching.CacheManager;
import com.bradetec.esb.process.caching.CachingException;
import com.bradetec.esb.process.engine.StopTokenProcessing;
import com.bradetec.esb.process.model.ActivityEdge;
import com.bradetec.esb.process.model.ActivityNode;
import com.bradetec.esb.process.model.ExecutableNode;
import com.bradetec.esb.process.model.FaultHandler;
import com.bradetec.esb.process.model.Token;
import com.bradetec.esb.process.model.impl.DefaultToken;
import com.bradetec.esb.run.RunContext;
import com.bradetec.esb.run.handlers.service.impl.AfterProcessLocation;
import com.bradetec.esb.run.handlers.service.impl.BeforeProcessLocation;
import com.bradetec.esb.run.handlers.service.impl.BranchEndLocation;
import com.bradetec.esb.run.handlers.service.impl.ProcessLocation;
import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQLog;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQParameters;
import com.bradetec.xq.XQQualityofService;
import com.bradetec.xqimpl.common.XQAbstractAddressImpl;
import com.bradetec.xqimpl.config.XQProcessConfig;
import com.bradetec.xqimpl.config.XQTrackingDetailsConfig;
import com.bradetec.xqimpl.envelope.XQProcessStepRoutingAddressImpl;
import com.bradetec.xqimpl.message.XQMessageFactoryImpl;
import com.bradetec.xqimpl.service.MessageSendingHelper;
import com.bradetec.xqimpl.service.RMEMessage;
import com.bradetec.xqimpl.service.XQContainer;
import com.bradetec.xqimpl.service.XQRegistry;
import com.bradetec.xqimpl.util.XQParametersImpl;
import com.bradetec.xqimpl.util.log.XQLogImpl;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The container's process engine: it keeps the deployed processes by name and runs a token
 * through the nodes of its process. A node is activated, executed and deactivated; each token
 * that comes out takes the first outgoing edge whose guard accepts it. A token that no edge
 * accepts goes to the process's out-of-band token handler, one that a guard marked for another
 * container is sent to its next address with the state of its process instance, and a node that
 * fails hands the token to the fault handler of its scope, else to the out-of-band token handler
 * as a fault. A message with process state, or sent to a step of a process, resumes the process
 * at that step. A tracked process sends an event at process entry, exit and termination, and
 * from level 2 at service entry, exit and error.
 */
public class ItineraryEngine
{
    private static final XQLog s_log = XQLogImpl.getCategoryLog(32768);

    private final Map<String,ESBProcess> m_processes = new ConcurrentHashMap<String,ESBProcess>();
    private final Map<String,ItineraryStartNode> m_continuations = new ConcurrentHashMap<String,ItineraryStartNode>();
    private final Map<String,XQTrackingDetailsConfig> m_tracking = new ConcurrentHashMap<String,XQTrackingDetailsConfig>();
    private final CacheManager m_cacheManager = new CacheManager();

    /**
     * Parses the process's definition (a file path, a sonicfs: URL or a classpath: URL), sets up
     * the caches of its steps and deploys it under the process's name.
     */
    public ESBProcess deploy(XQProcessConfig config) throws CachingException
    {
        ESBProcessDefFactory factory = new ESBProcessDefFactory();
        ESBProcess process = (ESBProcess)factory.getProcessDefParser().parse(
            new ESBProcessResourceFactory().createProcessResource(config.getName(), config.getDefinition(), null));
        for (ActivityNode step = ESBProcess.getNextNode(process.getInitialNode()); step instanceof EsbNode; step = ESBProcess.getNextNode(step))
        {
            if (step instanceof EsbStepNode && ((EsbStepNode)step).getCachingDefinition() != null)
            {
                XQParameters params = ((EsbStepNode)step).getXQParameters();
                m_cacheManager.setupCaches(((EsbStepNode)step).getCachingDefinition(), params != null ? params : new XQParametersImpl());
            }
        }
        m_processes.put(process.getProcessName(), process);
        if (config.getTrackingDetails() != null)
        {
            m_tracking.put(process.getProcessName(), config.getTrackingDetails());
        }
        return process;
    }

    /**
     * @return the caches of the steps of the deployed processes
     */
    public CacheManager getCacheManager()
    {
        return m_cacheManager;
    }

    /**
     * @return the deployed process, or null
     */
    public ESBProcess getProcessByName(String name)
    {
        return m_processes.get(name);
    }

    /**
     * @return whether what the address names runs in this container: a service deployed here or
     *         a process deployed here
     */
    public static boolean useIntraContainerDispatch(XQAbstractAddressImpl address)
    {
        ItineraryEngine engine = XQContainer.getProcessEngine();
        switch (address.getType())
        {
            case 1:
                return XQRegistry.instance().lookupService(address.getName()) != null;
            case 2:
                return engine != null && engine.getProcessByName(address.getName()) != null;
            default:
                return false;
        }
    }

    /**
     * @return whether the message carries the state of a process instance
     */
    public static boolean hasProcessState(XQMessage message)
    {
        try
        {
            return XQProcessInstanceSerializer.indexOfProcessState(message) >= 0;
        }
        catch (XQMessageException e)
        {
            s_log.logDebug(e);
        }
        return false;
    }

    /**
     * Runs a new instance of the process with the message, from its start or from a step.
     * @param stepName the step to resume at, or null
     * @throws IllegalArgumentException when no process of that name is deployed, or it has no
     *                                  such step
     */
    public void startProcess(String processName, String stepName, XQMessage message)
    {
        XQParametersImpl params = newTrackingParameters();
        XQProcessInstance instance = new XQProcessInstance(getDeployedProcess(processName), null, null);
        if (stepName != null)
        {
            resume(instance, stepName, message, params);
        }
        else
        {
            run(instance, new EsbMessageExchange(null, message, params, XQQualityofService.BEST_EFFORT));
        }
    }

    /**
     * Runs a new instance of the process with the message, as a run tests it.
     * @return the instance: its results are the messages that reached the end of the process,
     *         instead of its exits, and its rejected messages those that it rejected
     */
    public XQProcessInstance runProcessForResults(String processName, XQMessage message)
    {
        XQProcessInstance instance = new XQProcessInstance(getDeployedProcess(processName), null, null);
        instance.collectResults();
        run(instance, new EsbMessageExchange(null, message, newTrackingParameters(), XQQualityofService.BEST_EFFORT));
        return instance;
    }

    /**
     * @return parameters with a new tracking id, for a new process instance
     */
    private static XQParametersImpl newTrackingParameters()
    {
        XQParametersImpl params = new XQParametersImpl();
        params.setParameter(XQProcessInstanceSerializer.TRACKING_ID, 1, UUID.randomUUID().toString());
        return params;
    }

    /**
     * Goes on with the process instance whose state the message carries, at the step it names,
     * with the message less the state.
     */
    public void resumeProcess(XQMessage message) throws Exception
    {
        ProcessInstanceProps props = new ProcessInstanceProps();
        Properties state = XQProcessInstanceSerializer.readProcessState(message, props);
        XQProcessInstance instance = new XQProcessInstance(getDeployedProcess(state.getProperty("process")), null, null);
        instance.getProcessInstanceProperties().getAllProcessProps().putAll(props.getAllProcessProps());
        XQParametersImpl params = new XQParametersImpl();
        if (state.getProperty(XQProcessInstanceSerializer.TRACKING_ID) != null)
        {
            params.setParameter(XQProcessInstanceSerializer.TRACKING_ID, 1, state.getProperty(XQProcessInstanceSerializer.TRACKING_ID));
        }
        XQMessage stripped = (XQMessage)message.clone();
        XQProcessInstanceSerializer.stripProcessState(stripped);
        resume(instance, state.getProperty("step"), stripped, params);
    }

    private ESBProcess getDeployedProcess(String processName)
    {
        ESBProcess process = getProcessByName(processName);
        if (process == null)
        {
            throw new IllegalArgumentException("No process " + processName + " is deployed in this container");
        }
        return process;
    }

    /**
     * Starts a continuation token at the continuation start node of the process, which leads to
     * every step, addressed to the step.
     */
    private void resume(XQProcessInstance instance, String stepName, XQMessage message, XQParameters params)
    {
        ESBProcess process = instance.getProcessDefinition();
        if (!(process.getActivityNodeByName(stepName) instanceof EsbNode))
        {
            throw new IllegalArgumentException("Process " + process.getProcessName() + " has no step " + stepName);
        }
        ItineraryStartNode start = m_continuations.computeIfAbsent(process.getProcessName(), name -> {
            ItineraryStartNode node = new ItineraryStartNode(process.clone());
            node.setContinuation(true);
            for (ActivityNode step = ESBProcess.getNextNode(process.getInitialNode()); step instanceof EsbNode; step = ESBProcess.getNextNode(step))
            {
                new StepConnector(node, step);
            }
            return node;
        });
        Token token = new DefaultToken(start, instance, null);
        token.tagType(Token.Type.C10N);
        token.setData(new EsbMessageExchange(new XQProcessStepRoutingAddressImpl(process.getProcessName(), stepName), message, params, XQQualityofService.BEST_EFFORT));
        process(token, start);
    }

    /**
     * Runs the process as a step of another.
     * @return the messages that reached its end
     */
    public List<XQMessage> runSubProcess(ESBProcess process, EsbMessageExchange mex, XQProcessInstance parent, String stepName)
    {
        XQProcessInstance instance = new XQProcessInstance(process, parent, stepName);
        run(instance, mex);
        return instance.getResults();
    }

    private void run(XQProcessInstance instance, EsbMessageExchange mex)
    {
        ActivityNode start = instance.getProcessDefinition().getInitialNode();
        Token token = new DefaultToken(start, instance, null);
        token.setData(mex);
        track(token, start, TrackingMessage.PROCESS_ENTRY, 1, mex.getInputMessage(), null);
        RunContext runContext = RunDebugUtil.getRunContext();
        if (runContext != null)
        {
            runContext.push(new ProcessLocation(instance.getProcessDefinition().getProcessName(), null));
        }
        try
        {
            process(token, start);
        }
        finally
        {
            if (runContext != null)
            {
                runContext.pop();
            }
        }
    }

    private void process(Token token, ActivityNode node)
    {
        if (token.getProcessInstance().isTerminated())
        {
            return;
        }
        token = token.changeOwnership(node, false);
        EsbMessageExchange mex = (EsbMessageExchange)token.getData();
        boolean isStep = node instanceof EsbStepNode;
        // The run/debug locations of a step are made only while a run is attached.
        boolean debugged = isStep && RunDebugUtil.getRunContext() != null;
        String processName = debugged ? ((XQProcessInstance)token.getProcessInstance()).getProcessDefinition().getProcessName() : null;
        String stepName = debugged ? ((XQProcessInstance)token.getProcessInstance()).getCompleteStepName(node.getDisplayName()) : null;
        if (isStep)
        {
            track(token, node, TrackingMessage.SERVICE_ENTRY, 2, mex.getInputMessage(), mex.getDestinationAddress());
        }
        if (debugged)
        {
            RunDebugUtil.processLocation(new BeforeProcessLocation(processName, stepName));
        }
        Token result;
        try
        {
            if (!node.activate(token))
            {
                return;
            }
            result = node.execute(token);
            node.deactivate(token);
        }
        catch (StopTokenProcessing e)
        {
            return;
        }
        catch (Throwable e)
        {
            if (isStep)
            {
                track(token, node, TrackingMessage.SERVICE_ERROR, 2, mex.getInputMessage(), mex.getDestinationAddress());
            }
            handleFault(token, node, e);
            return;
        }
        if (debugged)
        {
            RunDebugUtil.processLocation(new AfterProcessLocation(processName, stepName));
        }
        if (isStep)
        {
            Token first = result instanceof CompositeToken ? ((CompositeToken)result).getTokens().get(0) : result;
            track(token, node, TrackingMessage.SERVICE_EXIT, 2, first == null ? null : ((EsbMessageExchange)first.getData()).getInputMessage(), null);
        }
        if (node instanceof TerminateStepNode || isStep && token.getProcessInstance().isTerminated())
        {
            track(token, node, TrackingMessage.PROCESS_TERMINATED, 1, mex.getInputMessage(), null);
        }
        else if (node instanceof ItineraryEndNode && !token.isTokenOfType(Token.Type.FAULT, false) && !token.isTokenOfType(Token.Type.RME, false))
        {
            track(token, node, TrackingMessage.PROCESS_EXIT, 1, mex.getInputMessage(), mex.getDestinationAddress());
        }
        if (node instanceof FlowTerminationNode)
        {
            return;
        }
        if (result instanceof CompositeToken)
        {
            for (Token branch : ((CompositeToken)result).getTokens())
            {
                route(branch, node);
            }
        }
        else if (result != null)
        {
            route(result, node);
        }
    }

    private void route(Token token, ActivityNode from)
    {
        for (ActivityEdge edge : from.getOutgoingEdges())
        {
            if (edge.getGuard() == null || edge.getGuard().evaluate(token))
            {
                process(token, edge.getDestination());
                return;
            }
            if (token.getDestinationNode() != null)
            {
                handOff(token);
                return;
            }
        }
        if (from.getOutgoingEdges().length > 0)
        {
            handleOutOfBand(token, from);
        }
        else if (RunDebugUtil.getRunContext() != null)
        {
            RunDebugUtil.processLocation(new BranchEndLocation(((XQProcessInstance)token.getProcessInstance()).getProcessDefinition().getProcessName()));
        }
    }

    private void handleOutOfBand(Token token, ActivityNode from)
    {
        ActivityNode handler = ((XQProcessInstance)token.getProcessInstance()).getProcessDefinition().getOutOfBandTokenHandler();
        if (handler != null && handler != from)
        {
            process(token, handler);
        }
    }

    /**
     * Sends the message of a token whose next step runs in another container to that step's
     * address; what cannot be sent there is rejected.
     */
    private void handOff(Token token)
    {
        XQProcessInstance instance = (XQProcessInstance)token.getProcessInstance();
        EsbMessageExchange handedOff = (EsbMessageExchange)((EsbMessageExchange)token.getData()).clone();
        handedOff.setInputMessage((XQMessage)handedOff.getInputMessage().clone());
        try
        {
            XQProcessInstanceSerializer.writeProcessState(handedOff.getInputMessage(), instance, token.getDestinationNode().getDisplayName(), handedOff.getXQParameters());
            MessageSendingHelper.sendToAddress(handedOff, instance.getProcessDefinition().getProcessName());
        }
        catch (Exception e)
        {
            handleFault(token, token.getDestinationNode(), e);
        }
    }

    /**
     * Tags the token as a fault with its reason, and runs it through the fault handler process
     * of the node's scope, else through the out-of-band token handler.
     */
    private void handleFault(Token token, ActivityNode node, Throwable e)
    {
        XQProcessInstance instance = (XQProcessInstance)token.getProcessInstance();
        s_log.logWarning("Step " + node + " of process " + instance.getProcessDefinition().getProcessName() + " failed: " + e);
        s_log.logDebug(e);
        token.tagType(Token.Type.FAULT);
        token.setDestinationNode(null);
        token.setProperty(RMEMessage.REJECT_REASON, String.valueOf(e));
        EsbMessageExchange mex = (EsbMessageExchange)token.getData();
        try
        {
            FaultHandler faultHandler = node instanceof ExecutableNode && ((ExecutableNode)node).getScope() != null ? ((ExecutableNode)node).getScope().getFaultHandler() : null;
            ActivityNode handler = faultHandler == null ? null : faultHandler.getHandlerNode(token);
            if (handler instanceof ESBProcess)
            {
                XQParameters params = mex.getXQParameters();
                XQMessage faultMessage = new RMEMessage(e, null, new XQMessageFactoryImpl(), mex.getInputMessage(), params, "process").getMessage();
                run(new XQProcessInstance((ESBProcess)handler, null, null), new EsbMessageExchange(null, faultMessage, params, mex.getQoS()));
                return;
            }
        }
        catch (Exception e2)
        {
            s_log.logError("The fault handler of step " + node + " failed: " + e2);
        }
        handleOutOfBand(token, node);
    }

    /**
     * Sends a tracking event of the token's process when the process is tracked at the level.
     * @param message the message the event is about, or null
     */
    private void track(Token token, ActivityNode node, String event, int level, XQMessage message, XQAddress destination)
    {
        XQProcessInstance instance = (XQProcessInstance)token.getProcessInstance();
        String processName = instance.getProcessDefinition().getProcessName();
        XQTrackingDetailsConfig tracking = m_tracking.get(processName);
        if (tracking == null || tracking.getTrackingLevel() < level)
        {
            return;
        }
        EsbMessageExchange mex = (EsbMessageExchange)token.getData();
        XQParametersImpl params = ((XQParametersImpl)mex.getXQParameters()).copy();
        params.setParameter("SonicXQ.ProcessName", 1, processName);
        if (node instanceof EsbNode)
        {
            params.setParameter("SonicXQ.ProcessStep", 1, instance.getCompleteStepName(node.getDisplayName()));
        }
        try
        {
            new TrackingMessage(null, tracking, params, event, message, destination, new XQMessageFactoryImpl()).send(processName, params, mex.getQoS(), null);
        }
        catch (Throwable e)
        {
            s_log.logError("Cannot send the " + event + " tracking event of process " + processName + ": " + e);
        }
    }
}
