/*
 * Runs one test message per call on behalf of a remote run. onMessage reads the control properties
 * from their part, restores the serialized run context and makes it the current run context for
 * this thread while run executes, then clears and closes it. run picks a process or a deployed
 * service by the type property and runs it. Each output gets the run-context bytes as an exit part
 * and each fault gets them as a fault part, and all go back through reply to the test message's
 * reply-to. Any failure inside run becomes a rejected message sent back the same way.
 */
package com.bradetec.xqimpl.service.run;

import com.bradetec.esb.framework.EsbMessageExchange;
import com.bradetec.esb.itinerary.engine.XQProcessInstance;
import com.bradetec.esb.itinerary.model.RunDebugUtil;
import com.bradetec.esb.run.RunContext;
import com.bradetec.esb.run.impl.util.RunUtils;
import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQLog;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQParameters;
import com.bradetec.xq.XQQualityofService;
import com.bradetec.xqimpl.config.XQParamsConfigHelper;
import com.bradetec.xqimpl.endpoint.container.QOSCallback;
import com.bradetec.xqimpl.envelope.XQAddressFactoryImpl;
import com.bradetec.xqimpl.envelope.XQAddressImpl;
import com.bradetec.xqimpl.message.XQMessageFactoryImpl;
import com.bradetec.xqimpl.service.IXQMessageListener;
import com.bradetec.xqimpl.service.MessageHandler;
import com.bradetec.xqimpl.service.MessageSendingHelper;
import com.bradetec.xqimpl.service.RMEMessage;
import com.bradetec.xqimpl.service.XQContainer;
import com.bradetec.xqimpl.service.XQDispatcher;
import com.bradetec.xqimpl.service.XQMessageInternal;
import com.bradetec.xqimpl.service.XQRegistry;
import com.bradetec.xqimpl.service.XQServiceConstants;
import com.bradetec.xqimpl.util.DOMUtils;
import com.bradetec.xqimpl.util.XQParametersImpl;
import com.bradetec.xqimpl.util.log.XQLogImpl;

import java.io.StringReader;
import java.util.Properties;

import org.xml.sax.InputSource;

/**
 * The run service of a test container, on its endpoint dev.Run: it runs the service or process
 * that a run's test message names, with the run's context, so that the run is told each
 * location that the service or process reaches, and sends the outputs, faults or the rejected
 * message back to the run.
 */
public class RunService implements IXQMessageListener
{
    private static final XQLog s_log = XQLogImpl.getCategoryLog(16);

    public String getQoS()
    {
        return XQServiceConstants.BEST_EFFORT;
    }

    public void onMessage(XQMessageInternal message, QOSCallback callback)
    {
        try
        {
            Properties props = new Properties();
            props.load(new StringReader(String.valueOf(message.getPart(Constants.RUN_SERVICE_PROPS_CID).getContent())));
            // Removed so the service or process sees only the test message's own parts.
            message.removePart(Constants.RUN_SERVICE_PROPS_CID);
            // The bytes are kept, not just the object: every output and fault gets them attached
            // later.
            byte[] runContextBytes = RunUtils.retrieveRunContext(message);
            RunContext runContext = RunUtils.unserializeRunContext(runContextBytes);
            message.addSidebandProperty(XQServiceConstants.JERI_UUID, message.getStringHeader("SonicESB.REMOTE_JERI_UUID"));
            message.addSidebandProperty("SonicESB.OriginalEntryEndpoint", Constants.ESB_RUN_SERVICE_NAME);
            // Remembers whether setup happened, so cleanup runs only then.
            boolean setup = RunUtils.setupJERIEnvironment(message);
            // ServiceMessageHandler reads this context to report the locations before and after a
            // service, so it is set only for the duration of run.
            RunDebugUtil.setRunContext(runContext);
            try
            {
                run(message, props, runContextBytes);
            }
            finally
            {
                RunDebugUtil.setRunContext(null);
                runContext.close();
                if (setup)
                {
                    RunUtils.cleanupJERIEnvironment(message);
                }
            }
        }
        catch (Exception e)
        {
            // Reached mainly when the properties or run context cannot be read, or when a
            // rejected-message reply itself fails; the message is acknowledged either way.
            s_log.logError("Cannot run the test message: " + e);
            s_log.logDebug(e);
        }
        callback.acknowledge();
    }

    private void run(XQMessageInternal message, Properties props, byte[] runContextBytes) throws Exception
    {
        // Empty parameters when the run sent none.
        XQParameters params = runtimeParameters(props);
        try
        {
            // Any other type value, including a missing one, runs a service.
            if (Constants.TYPE_PROCESS.equals(props.getProperty(Constants.TYPE_PROP)))
            {
                // If the container has no engine, the NullPointerException lands in the catch
                // below and the run gets a rejected message.
                XQProcessInstance instance = XQContainer.getProcessEngine().runProcessForResults(props.getProperty(Constants.PROCSS_NAME_ARTIFACT), message);
                for (XQMessage output : instance.getResults())
                {
                    RunUtils.addExitRunContextPart(output, runContextBytes);
                    reply(message, output, params);
                }
                // Rejected messages of the process go back without a run-context part.
                for (XQMessage rejected : instance.getRejected())
                {
                    reply(message, rejected, params);
                }
                return;
            }
            String serviceName = props.getProperty(Constants.SERVICE_NAME_ARTIFACT);
            XQDispatcher dispatcher = XQRegistry.instance().lookupService(serviceName);
            if (dispatcher == null)
            {
                // Goes to the catch below, so an unknown name comes back to the run as a rejected
                // message.
                throw new IllegalArgumentException("No service " + serviceName + " is deployed in this container");
            }
            // The merged parameters are used both for the exchange and for each reply.
            params = dispatcher.copyParameters(params);
            MessageHandler.SendBox box = dispatcher.handleMessage(
                new EsbMessageExchange(new XQAddressImpl(serviceName, 1), message, params, XQQualityofService.BEST_EFFORT));
            // Ensures that neither box is null, so both loops run even when the service put
            // nothing out.
            box.initializeOutFaultBoxIfNull();
            for (XQEnvelope envelope : box.getOutbox())
            {
                RunUtils.addExitRunContextPart(envelope.getMessage(), runContextBytes);
                reply(message, envelope.getMessage(), params);
            }
            for (XQEnvelope envelope : box.getFaultbox())
            {
                RunUtils.addFaultRunContextPart(envelope.getMessage(), runContextBytes);
                reply(message, envelope.getMessage(), params);
            }
        }
        catch (Throwable e)
        {
            s_log.logDebug(e);
            // Also catches a failing reply: if the second of three outputs cannot be sent, the run
            // gets the first output and then a rejected message, and the third is not sent.
            reply(message, new RMEMessage(e, null, new XQMessageFactoryImpl(), message, params, "run").getMessage(), params);
        }
    }

    /**
     * @return the runtime parameters that the run sent as XML, or none
     */
    private static XQParameters runtimeParameters(Properties props) throws Exception
    {
        String xml = props.getProperty(Constants.SERVICE_RUNTIME_PARAMS);
        if (xml == null)
        {
            return new XQParametersImpl();
        }
        // Parses the XML string into a document and reads the parameters from its root element.
        return XQParamsConfigHelper.readFromXML(DOMUtils.getDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement());
    }

    /**
     * Sends a message back to the run, the reply-to of the test message.
     */
    private static void reply(XQMessage test, XQMessage message, XQParameters params) throws Exception
    {
        // Each reply takes the test message's reply-to, and the exchange is addressed to the
        // static reply-to address so that it reaches the run.
        message.setReplyTo(test.getReplyTo());
        MessageSendingHelper.sendToAddress(new EsbMessageExchange(XQAddressFactoryImpl.getReplyToStatic(), message, params, XQQualityofService.BEST_EFFORT),
            Constants.ESB_RUN_SERVICE_NAME);
    }
}
