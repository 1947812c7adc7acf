package com.bradetec.esb.run.handlers.service;

/**
 * Before any service.
 */
public interface AnyBeforeServiceLocation extends ServiceLocation
{
}
