package com.bradetec.esb.run.handlers.service;

/**
 * After a service.
 */
public interface AfterServiceLocation extends ServiceLocation
{
}
