package com.bradetec.esb.run.handlers.service.impl;

import com.bradetec.esb.run.Run;
import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.RunHandler;
import com.bradetec.esb.run.impl.util.XQUtils;

import java.util.Map;

/**
 * Creates the runs of services and processes, on the broker that it is initialised with
 * (BROKER_URL_INIT_PARAM).
 */
public class ServiceRunHandler implements RunHandler
{
    public void init(Map params)
    {
        if (params.get(BROKER_URL_INIT_PARAM) != null)
        {
            XQUtils.setBrokerURL((String)params.get(BROKER_URL_INIT_PARAM));
        }
    }

    /**
     * @see ServiceRun#ServiceRun(Map)
     */
    public Run createRun(Map params) throws RunException
    {
        return new ServiceRun(params);
    }

    public void destroy()
    {
    }
}
