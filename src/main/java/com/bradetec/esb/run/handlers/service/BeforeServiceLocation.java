package com.bradetec.esb.run.handlers.service;

/**
 * Before a service.
 */
public interface BeforeServiceLocation extends ServiceLocation
{
}
