package com.bradetec.esb.run.handlers.service.impl;

import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.impl.Run;
import com.bradetec.esb.run.request.impl.EventRequestManager;
import com.bradetec.esb.run.request.impl.ReceiveFaultMessageRequest;
import com.bradetec.esb.run.request.impl.ReceiveRMEMessageRequest;
import com.bradetec.esb.run.request.impl.ReceiveResponseMessageRequest;
import com.bradetec.esb.run.request.impl.SendRunMessageRequest;
import com.bradetec.xqimpl.service.run.Constants;

import java.util.Map;

/**
 * A run of a service or a process of a test container: it sends its test message when it
 * starts, and each response, fault and rejected message that comes back is an event of its
 * queue.
 */
public class ServiceRun extends Run
{
    private final String m_runType;
    private final EventRequestManager m_requests = new EventRequestManager(this);

    /**
     * @param env besides the keys of Run, RUN_TYPE (Constants.TYPE_SERVICE, the default, or
     *        TYPE_PROCESS) and the name of the service (SERVICE_NAME_ARTIFACT) or process
     *        (PROCESS_NAME_ARTIFACT)
     */
    public ServiceRun(Map env) throws RunException
    {
        super(env);
        m_runType = Constants.TYPE_PROCESS.equals(env.get(Constants.TYPE_PROP)) ? Constants.TYPE_PROCESS : Constants.TYPE_SERVICE;
        String artifact = Constants.TYPE_PROCESS.equals(m_runType) ? Constants.PROCSS_NAME_ARTIFACT : Constants.SERVICE_NAME_ARTIFACT;
        if (env.get(artifact) == null)
        {
            throw new RunException("The run names no " + artifact);
        }
        m_runServiceProperties.setProperty(artifact, (String)env.get(artifact));
        m_requests.addEventRequest(new SendRunMessageRequest(getRunProxy()));
        listenForResponseMessages(new ReceiveResponseMessageRequest(this, m_locationContext));
        listenForFaultMessages(new ReceiveFaultMessageRequest(this, m_locationContext));
        listenForRMEMessages(new ReceiveRMEMessageRequest(this, m_locationContext));
    }

    protected String getRunType()
    {
        return m_runType;
    }

    public com.bradetec.esb.run.request.EventRequestManager getEventRequestManager()
    {
        return m_requests;
    }
}
