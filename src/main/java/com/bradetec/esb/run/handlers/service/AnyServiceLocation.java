package com.bradetec.esb.run.handlers.service;

/**
 * Before or after any service.
 */
public interface AnyServiceLocation extends ServiceLocation
{
}
