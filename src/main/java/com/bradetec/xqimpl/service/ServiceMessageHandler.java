package com.bradetec.xqimpl.service;

import com.bradetec.esb.framework.EsbMessageExchange;
import com.bradetec.esb.itinerary.engine.ItineraryEngine;
import com.bradetec.esb.itinerary.model.RunDebugUtil;
import com.bradetec.esb.process.caching.CacheManager;
import com.bradetec.esb.process.caching.CachingDefinition;
import com.bradetec.esb.process.caching.CachingException;
import com.bradetec.esb.run.RunContext;
import com.bradetec.esb.run.handlers.service.impl.AfterServiceLocation;
import com.bradetec.esb.run.handlers.service.impl.BeforeServiceLocation;
import com.bradetec.xq.XQAccessorFactory;
import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQLog;
import com.bradetec.xq.XQParameterInfo;
import com.bradetec.xq.XQParameters;
import com.bradetec.xq.XQQualityofService;
import com.bradetec.xq.XQService;
import com.bradetec.xq.XQServiceException;
import com.bradetec.xqimpl.config.XQConfigManager;
import com.bradetec.xqimpl.config.XQServiceConfig;
import com.bradetec.xqimpl.service.debug.ServiceContextProcessor;
import com.bradetec.xqimpl.endpoint.container.QOSCallback;
import com.bradetec.xqimpl.envelope.EnvelopeFactory;
import com.bradetec.xqimpl.envelope.XQAddressFactoryImpl;
import com.bradetec.xqimpl.message.XQMessageFactoryImpl;
import com.bradetec.xqimpl.util.XQParametersImpl;
import com.bradetec.xqimpl.util.log.XQLogImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Hosts one service of the container: it listens on the service's entry endpoint, runs the
 * service with each message that arrives there, and sends the envelopes of its outbox and
 * faultbox to their addresses. A message whose service fails, or whose envelopes cannot be
 * sent, goes to the service's rejected-message endpoint.
 */
class ServiceMessageHandler extends MessageHandler implements IXQMessageListener, XQDispatcher
{
    private static final XQLog s_log = XQLogImpl.getInstance();
    private static final XQAccessorFactory s_accessorFactory = new XQAccessorFactory() { };

    private final XQServiceConfig m_config;
    private final XQService m_service;

    /**
     * Creates the service from its configuration and initialises it with its init parameters,
     * to which SonicXQ.ServiceName adds the service's name.
     */
    ServiceMessageHandler(XQServiceConfig config) throws Exception
    {
        m_config = config;
        XQParametersImpl params = ((XQParametersImpl)config.getParameters()).copy();
        params.setParameter("SonicXQ.ServiceName", 1, config.getName());
        XQEndpointManagerImpl endpointManager = new XQEndpointManagerImpl();
        XQAddressFactoryImpl addressFactory = new XQAddressFactoryImpl(config.getName(), 1, endpointManager);
        EnvelopeFactory envelopeFactory = new EnvelopeFactory();
        envelopeFactory.init(addressFactory);
        for (String exit : config.getExitEndpoints())
        {
            envelopeFactory.addOutputAddress(XQConfigManager.getInstance(null).contains(exit, "process") ? addressFactory.createProcessAddress(exit) : addressFactory.createEndpointAddress(exit));
        }
        if (config.getFaultEndpoint() != null)
        {
            envelopeFactory.setFaultAddress(addressFactory.createEndpointAddress(config.getFaultEndpoint()));
        }
        XQAddress rmeAddress = config.getRMEEndpoint() == null ? null : addressFactory.createEndpointAddress(config.getRMEEndpoint());
        init(params, endpointManager, new XQMessageFactoryImpl(), envelopeFactory, s_accessorFactory, addressFactory,
             rmeAddress, this, null, null, new RejectedMessageDispatcher(), null);
        m_service = (XQService)Class.forName(config.getClassName()).getDeclaredConstructor().newInstance();
        m_service.init(() -> m_environment);
    }

    String getName()
    {
        return m_config.getName();
    }

    String getEntryEndpoint()
    {
        return m_config.getEntryEndpoint();
    }

    /**
     * Runs the service with the exchange's message as its one incoming envelope, addressed to
     * the exchange's next addresses in a process, else to the service's exit endpoints. In a
     * process the service gets the process context of the step, and with the exchange's caching
     * definition, outputs cached under the message's keys go out without running the service,
     * and those of a run are cached. A run or debug session that this thread serves is told the
     * locations before and after the service, with the service context.
     */
    public SendBox handleMessage(EsbMessageExchange exchange) throws XQServiceException
    {
        EnvelopeFactory envelopeFactory = (EnvelopeFactory)m_envelopeFactory.clone();
        if (exchange.getNextAddresses() != null)
        {
            envelopeFactory.clearOutputAddresses();
            exchange.getNextAddresses().forEach(envelopeFactory::addOutputAddress);
        }
        XQServiceContextImpl ctx = new XQServiceContextImpl(m_endpointManager, envelopeFactory,
            m_accessorFactory, m_messageFactory, m_addressFactory, exchange.getXQParameters(), 0, m_eventDispatcher,
            m_lifeCycle, m_interactorFactory);
        ctx.addIncoming(envelopeFactory.createDefaultEnvelope(exchange.getInputMessage()));
        ctx.setEntryEndpoint(m_config.getEntryEndpoint());
        ctx.setQoS(exchange.getQoS());
        ctx.setRMEAddress(m_rmeAddress);
        if (exchange.getNextAddresses() != null)
        {
            ctx.setProcessContext(new XQProcessContextImpl(exchange.getXQParameters()));
        }
        CachingDefinition caching = exchange.getCachingDefinition();
        CacheManager cacheManager = XQContainer.getProcessEngine() == null ? null : XQContainer.getProcessEngine().getCacheManager();
        try
        {
            Map<String,Serializable> keys = caching == null || cacheManager == null ? Collections.<String,Serializable>emptyMap() : cacheManager.computeCacheKeys(caching, ctx);
            for (Map.Entry<String,Serializable> key : keys.entrySet())
            {
                List<XQMessage> cached = (List<XQMessage>)cacheManager.getEntry(caching.getCacheNameForKey(key.getKey()), key.getValue());
                if (cached != null)
                {
                    cached.forEach(ctx::addOutgoing);
                    return new SendBox(ctx.getOutgoing(), ctx.getFaults());
                }
            }
            RunContext runContext = RunDebugUtil.getRunContext();
            if (runContext != null)
            {
                ServiceContextProcessor.processServiceContext(new BeforeServiceLocation(getName()), runContext, ctx);
            }
            m_service.service(ctx);
            if (runContext != null)
            {
                ServiceContextProcessor.processServiceContext(new AfterServiceLocation(getName()), runContext, ctx);
            }
            if (!keys.isEmpty() && ctx.getFaults() == null)
            {
                ArrayList<XQMessage> outputs = new ArrayList<XQMessage>();
                for (XQEnvelope envelope : ctx.getOutgoingReqd())
                {
                    outputs.add((XQMessage)envelope.getMessage().clone());
                }
                for (Map.Entry<String,Serializable> key : keys.entrySet())
                {
                    cacheManager.putEntry(caching.getCacheNameForKey(key.getKey()), key.getValue(), outputs);
                }
            }
        }
        catch (CachingException e)
        {
            throw new XQServiceException(e);
        }
        return new SendBox(ctx.getOutgoing(), ctx.getFaults());
    }

    public SendBox handleMessageImmediate(EsbMessageExchange exchange) throws XQServiceException
    {
        return handleMessage(exchange);
    }

    public String getQoS()
    {
        return XQServiceConstants.BEST_EFFORT;
    }

    public XQParametersImpl copyParameters(XQParameters runtime)
    {
        XQParametersImpl params = ((XQParametersImpl)m_environment).copy();
        for (Object info : runtime.getAllInfo().values())
        {
            XQParameterInfo param = (XQParameterInfo)info;
            params.setInfo(param.getName(), param.getType(), param.getValueObject(), param.getRef());
        }
        return params;
    }

    /**
     * Runs the service with the message, with a copy of the init parameters as its runtime
     * parameters, and sends what comes out. A message that carries the state of a process goes
     * on with that process instead.
     */
    public void onMessage(XQMessageInternal message, QOSCallback callback)
    {
        XQParametersImpl params = ((XQParametersImpl)m_environment).copy();
        try
        {
            if (XQContainer.getProcessEngine() != null && ItineraryEngine.hasProcessState(message))
            {
                XQContainer.getProcessEngine().resumeProcess(message);
                callback.acknowledge();
                return;
            }
            SendBox box = handleMessage(new EsbMessageExchange(m_addressFactory.getSelfAddress(), message, params, XQQualityofService.BEST_EFFORT));
            box.initializeOutFaultBoxIfNull();
            send(box.getOutbox(), params);
            send(box.getFaultbox(), params);
        }
        catch (Throwable e)
        {
            s_log.logDebug(e);
            try
            {
                m_rejectedMessageDispatcher.dispatch(new RMEMessage(e, m_rmeAddress, m_messageFactory, message, params, "service"), getName());
            }
            catch (Exception e2)
            {
                s_log.logError("The message that " + getName() + " rejected is dropped: " + e2.getMessage());
            }
        }
        callback.acknowledge();
    }

    private void send(List<XQEnvelope> box, XQParametersImpl params) throws Exception
    {
        for (XQEnvelope envelope : box)
        {
            for (java.util.Iterator<XQAddress> it = envelope.getAddresses(); it.hasNext();)
            {
                XQAddress address = it.next();
                MessageSendingHelper.sendToAddress(new EsbMessageExchange(address, envelope.getMessage(), params, XQQualityofService.BEST_EFFORT), getName());
            }
        }
    }

    void destroy()
    {
        m_service.destroy();
    }
}
