package com.bradetec.esb.run.handlers.service;

/**
 * After any service.
 */
public interface AnyAfterServiceLocation extends ServiceLocation
{
}
