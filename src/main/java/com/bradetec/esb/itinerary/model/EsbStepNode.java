package com.bradetec.esb.itinerary.model;

import com.bradetec.esb.framework.EsbMessageExchange;
import com.bradetec.esb.itinerary.engine.ItineraryException;
import com.bradetec.esb.itinerary.engine.XQProcessInstance;
import com.bradetec.esb.itinerary.mapping.DefaultMappingContext;
import com.bradetec.esb.itinerary.mapping.DefaultMessageMapper;
import com.bradetec.esb.process.caching.CachingDefinition;
import com.bradetec.esb.process.mapping.MappingContext;
import com.bradetec.esb.process.mapping.MessageMapper;
import com.bradetec.esb.process.model.ActivityGroup;
import com.bradetec.esb.process.model.Token;
import com.bradetec.esb.process.model.impl.DefaultActivityNode;
import com.bradetec.esb.process.model.impl.DefaultScope;
import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQLog;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQParameters;
import com.bradetec.xqimpl.envelope.EnvelopeFactory;
import com.bradetec.xqimpl.service.MessageHandler;
import com.bradetec.xqimpl.service.MessageSendingHelper;
import com.bradetec.xqimpl.service.TerminateStepService;
import com.bradetec.xqimpl.service.XQContainer;
import com.bradetec.xqimpl.service.XQDispatcher;
import com.bradetec.xqimpl.service.XQProcessContextImpl;
import com.bradetec.xqimpl.service.XQRegistry;
import com.bradetec.xqimpl.util.XQParametersImpl;
import com.bradetec.xqimpl.util.log.XQLogImpl;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A step that runs a service of this container, or a process as a sub-process, with the token's
 * message. The service gets its own parameters with the step's laid over them. Its output
 * messages go by default to the next addresses of the step; each address of each output envelope
 * gives a token, and several give a composite token. A service that signals ProcessTerminated
 * ends the process, and one that signals ProcessExited sends its outputs to the process's exits.
 * With a DefaultMessageMapper, the service's input is mapped from the token's message, and its
 * outputs are mapped back onto it; with fault rules, a fault of the service is mapped onto it and
 * the step fails with it. With a caching definition, the service's outputs are cached.
 */
public class EsbStepNode extends DefaultActivityNode implements EsbNode
{
    protected static XQLog s_log = XQLogImpl.getCategoryLog(32768);

    protected XQAddress m_endpointRef;
    private XQParameters m_params;
    private MessageMapper m_messageMapper;
    private CachingDefinition m_caching;

    public EsbStepNode(String id, ActivityGroup parent)
    {
        super(id, parent);
        m_scope = new DefaultScope(id);
    }

    public void setEndpointRef(XQAddress endpointRef)
    {
        m_endpointRef = endpointRef;
    }

    public XQAddress getEndpointRef(Token token)
    {
        return m_endpointRef;
    }

    public void setXQParameters(XQParameters params)
    {
        m_params = params;
    }

    public XQParameters getXQParameters()
    {
        return m_params;
    }

    public void setMessageMapper(MessageMapper messageMapper)
    {
        m_messageMapper = messageMapper;
    }

    public MessageMapper getMessageMapper()
    {
        return m_messageMapper;
    }

    /**
     * @return the caches of the service's outputs, or null
     */
    public CachingDefinition getCachingDefinition()
    {
        return m_caching;
    }

    public void setCachingDefinition(CachingDefinition caching)
    {
        m_caching = caching;
    }

    public Token execute(Token token)
    {
        XQDispatcher dispatcher = validateMessageExchange(token);
        EsbMessageExchange mex = (EsbMessageExchange)token.getData();
        XQProcessInstance procInst = (XQProcessInstance)token.getProcessInstance();
        XQParameters params = populateBasicXQParameters(token, this, null);
        Set<XQAddress> next = procInst.getNextAddresses(token);
        XQAddress endpointRef = getEndpointRef(token);
        List<XQEnvelope> outbox = new ArrayList<XQEnvelope>();
        boolean exited = false;
        try
        {
            if (endpointRef.getType() == 2)
            {
                ESBProcess subProcess = XQContainer.getProcessEngine().getProcessByName(endpointRef.getName());
                if (subProcess == null)
                {
                    throw new ItineraryException("The process `" + endpointRef.getName() + "` of step `" + this + "` is not deployed in this container", token);
                }
                EnvelopeFactory envelopes = new EnvelopeFactory();
                next.forEach(envelopes::addOutputAddress);
                for (XQMessage result : XQContainer.getProcessEngine().runSubProcess(subProcess,
                        new EsbMessageExchange(endpointRef, mex.getInputMessage(), params, mex.getQoS()), procInst,
                        procInst.getCompleteStepName(m_displayName)))
                {
                    outbox.add(envelopes.createDefaultEnvelope(result));
                }
            }
            else
            {
                DefaultMessageMapper mapper = m_messageMapper instanceof DefaultMessageMapper ? (DefaultMessageMapper)m_messageMapper : null;
                MappingContext mapCtx = new DefaultMappingContext();
                XQMessage input = mapper == null ? mex.getInputMessage() : mapper.mapInput(mapCtx, mex.getInputMessage(), params);
                // The service's own parameters stay with it; the in-flight properties that it sets
                // go on with the step's.
                new XQProcessContextImpl(params).getInflightProperties();
                XQParameters serviceParams = dispatcher.copyParameters(params);
                EsbMessageExchange stepMex = new EsbMessageExchange(endpointRef, input, serviceParams, mex.getQoS());
                stepMex.setNextAddresses(next);
                stepMex.setCachingDefinition(m_caching);
                MessageHandler.SendBox box = dispatcher.handleMessage(stepMex);
                box.initializeOutFaultBoxIfNull();
                if (serviceParams.getBooleanParameter(TerminateStepService.PROCESS_TERMINATED, 1))
                {
                    procInst.terminate();
                    return null;
                }
                exited = serviceParams.getBooleanParameter(TerminateStepService.PROCESS_EXITED, 1);
                outbox.addAll(box.getOutbox());
                if (mapper != null && mapper.getFaultRules().getSize() > 0 && !box.getFaultbox().isEmpty())
                {
                    mex.setInputMessage(mapper.mapOutput(mapCtx, box.getFaultbox().get(0).getMessage(), serviceParams, true, false));
                    throw new ItineraryException("The service of step `" + this + "` returned a fault", token);
                }
                if (mapper != null)
                {
                    for (XQEnvelope output : outbox)
                    {
                        output.setMessage(mapper.mapOutput(mapCtx, output.getMessage(), serviceParams, false, outbox.size() > 1));
                    }
                }
                for (XQEnvelope fault : box.getFaultbox())
                {
                    for (java.util.Iterator<XQAddress> it = fault.getAddresses(); it.hasNext();)
                    {
                        MessageSendingHelper.sendToAddress(new EsbMessageExchange(it.next(), fault.getMessage(), params, mex.getQoS()), m_displayName);
                    }
                }
            }
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (Throwable e)
        {
            throw new ItineraryException(e, "Step `" + this + "` failed: " + e.getMessage(), token);
        }
        CompositeToken result = new CompositeToken(this, procInst);
        for (XQEnvelope envelope : outbox)
        {
            Set<XQAddress> addresses = new LinkedHashSet<XQAddress>();
            if (exited)
            {
                addresses.addAll(((ItineraryEndNode)procInst.getProcessDefinition().getEndNode()).getExitAddresses());
            }
            else
            {
                envelope.getAddresses().forEachRemaining(addresses::add);
            }
            for (Token branch : CompositeToken.createCompositeToken(this, token,
                    new EsbMessageExchange(null, envelope.getMessage(), params, mex.getQoS()), addresses).getTokens())
            {
                result.addToken(branch);
            }
        }
        return result.getTokens().isEmpty() ? null : result.getTokens().size() == 1 ? result.getTokens().get(0) : result;
    }

    /**
     * @param base the parameters to start from, or null for those of the token's exchange
     * @return a copy of them with SonicXQ.ProcessStep, the node's complete step name
     */
    protected XQParameters populateBasicXQParameters(Token token, EsbNode node, XQParameters base)
    {
        XQParametersImpl params = ((XQParametersImpl)(base != null ? base : ((EsbMessageExchange)token.getData()).getXQParameters())).copy();
        params.setParameter("SonicXQ.ProcessStep", 1, ((XQProcessInstance)token.getProcessInstance()).getCompleteStepName(node.toString()));
        return params;
    }

    /**
     * Checks that the exchange has a destination and, for a service step, that the service is
     * deployed in this container.
     * @return the service's dispatcher, or null for a step of another kind
     */
    protected XQDispatcher validateMessageExchange(Token token)
    {
        EsbMessageExchange mex = (EsbMessageExchange)token.getData();
        if (mex.getDestinationAddress() == null)
        {
            throw new ItineraryException("Cannot process message as destination address not found", token);
        }
        XQAddress endpointRef = getEndpointRef(token);
        XQDispatcher dispatcher = endpointRef.getType() == 1 ? XQRegistry.instance().lookupService(endpointRef.getName()) : null;
        if (endpointRef.getType() == 1 && dispatcher == null)
        {
            throw new ItineraryException("The address: `" + endpointRef + "` for step: `" + this + "` cannot be executed in this container", token);
        }
        return dispatcher;
    }
}
