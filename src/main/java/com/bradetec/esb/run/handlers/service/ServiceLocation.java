package com.bradetec.esb.run.handlers.service;

import com.bradetec.esb.run.Location;

/**
 * The instruction points of a service (null for any).
 */
public interface ServiceLocation extends Location
{
    String getServiceName();
}
