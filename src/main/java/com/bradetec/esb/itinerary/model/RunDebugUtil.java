package com.bradetec.esb.itinerary.model;

import com.bradetec.esb.framework.EsbMessageExchange;
import com.bradetec.esb.itinerary.engine.ItineraryException;
import com.bradetec.esb.itinerary.engine.XQProcessInstance;
import com.bradetec.esb.jeri.esb.ESBPreferredEndpointTracker;
import com.bradetec.esb.process.model.ActivityNode;
import com.bradetec.esb.process.model.Token;
import com.bradetec.esb.run.Location;
import com.bradetec.esb.run.RunContext;
import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.handlers.service.impl.AfterProcessLocation;
import com.bradetec.esb.run.handlers.service.impl.BeforeProcessLocation;
import com.bradetec.esb.run.impl.LocationContext;
import com.bradetec.esb.run.impl.util.PreferredExporterFactory;
import com.bradetec.xq.XQLog;
import com.bradetec.xqimpl.envelope.XQAddressImpl;
import com.bradetec.xqimpl.service.XQMessageInternal;
import com.bradetec.xqimpl.service.XQRegistry;
import com.bradetec.xqimpl.util.log.XQLogImpl;

/**
 * The run and debug facility at the instruction points of processes: the run that this thread
 * serves, if any, is told each location it reaches.
 */
public class RunDebugUtil
{
    private static final XQLog s_log = XQLogImpl.getCategoryLog(16);
    private static final ThreadLocal<RunContext> s_runContext = new ThreadLocal<RunContext>();

    /**
     * @param runContext the run that this thread serves from now on, or null for none
     */
    public static void setRunContext(RunContext runContext)
    {
        s_runContext.set(runContext);
    }

    /**
     * @return the run that this thread serves, or null
     */
    public static RunContext getRunContext()
    {
        return s_runContext.get();
    }

    /**
     * Tells the run of this thread, if any, that it reached the location, with no data; a run
     * that fails is logged and the processing goes on.
     */
    public static void processLocation(Location location)
    {
        RunContext runContext = s_runContext.get();
        if (runContext == null)
        {
            return;
        }
        try
        {
            runContext.process(new LocationContext(location, null,
                new PreferredExporterFactory(ESBPreferredEndpointTracker.getInstance(), runContext.getRunID()), runContext));
        }
        catch (RunException e)
        {
            s_log.logError("Error in processing run/debug requests for location '" + location + "': " + e);
            s_log.logDebug(e);
        }
    }

    /**
     * Runs a flow-termination node as a step of the run of this thread: the run is told the
     * locations before and after it, and the node acts once, through the service
     * InternalStep.InvokeStep (InvokeStepService), on a copy of the token whose exchange is
     * immediate. The resulting token is left in the message's sideband property "TOKEN".
     * @return whether the node ran so; false when this thread serves no run
     */
    public static boolean execute(EsbMessageExchange mex, Token token, ActivityNode node)
    {
        if (s_runContext.get() == null)
        {
            return false;
        }
        XQProcessInstance procInst = (XQProcessInstance)token.getProcessInstance();
        String processName = procInst.getProcessDefinition().getProcessName();
        String stepName = procInst.getCompleteStepName(node.getDisplayName());
        processLocation(new BeforeProcessLocation(processName, stepName));
        Token copy = token.changeOwnership(node, true);
        copy.setData(EsbMessageExchange.createImmediate(mex, mex.getDestinationAddress(), null, mex.getInputMessage(), mex.getXQParameters(), mex.getQoS(), true, null));
        XQMessageInternal message = (XQMessageInternal)mex.getInputMessage();
        message.addSidebandProperty("TOKEN", copy);
        message.addSidebandProperty("NODE", node);
        try
        {
            XQRegistry.instance().lookupService("InternalStep.InvokeStep").handleMessage(
                new EsbMessageExchange(new XQAddressImpl("InternalStep.InvokeStep", 1), message, mex.getXQParameters(), mex.getQoS()));
        }
        catch (Throwable e)
        {
            throw new ItineraryException(e, "Cannot run step " + stepName + " for the run", token);
        }
        processLocation(new AfterProcessLocation(processName, stepName));
        return true;
    }
}
