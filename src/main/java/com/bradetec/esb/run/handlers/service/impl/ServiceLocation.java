/*
 * Names a service to match flow locations against, with a null service name standing for any
 * service; same decides whether another location falls under it.
 */
package com.bradetec.esb.run.handlers.service.impl;

import com.bradetec.esb.run.impl.Location;

/**
 * This class implements a user visible location for just around any BPEL service flow step.
 * 
 * Note: For internal use only.
 */
public class ServiceLocation extends Location implements com.bradetec.esb.run.handlers.service.ServiceLocation
{
    static final long serialVersionUID = 4481220554550220419L;

    protected final String m_serviceName;
    
    public ServiceLocation(String serviceName)
    {
        super();
        m_serviceName = serviceName;
    }

    /** 
     * {@inheritDoc} 
     */
    public String getServiceName()
    {
        return m_serviceName;
    }

    /** 
     * {@inheritDoc} 
     */
    public boolean same(com.bradetec.esb.run.Location location)
    {
        // The base Location check must pass first; a location that reports itself as an
        // any-location then matches whatever service this one names.
        if( super.same(location) )
        {
            if (location.isAnyLocation())
            {
                return true;
            }

            if( location instanceof ServiceLocation )
            {
                ServiceLocation otherLocation = (ServiceLocation) location;
                
                // Matching is one-sided: a location named "Billing" matches only a ServiceLocation
                // also named "Billing" and not one with a null name, while a null name here
                // matches every ServiceLocation.
                if(    (getServiceName() == null)
                    || (    (otherLocation.getServiceName() != null) 
                            && otherLocation.getServiceName().equals(getServiceName())))
                {
                    return true;
                }
            }
        }

        return false;
    }

    public String toString()
    {
        return "[ServiceLocation: {" + m_serviceName + "}]";
    }
}
