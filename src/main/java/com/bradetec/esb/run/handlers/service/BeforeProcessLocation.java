package com.bradetec.esb.run.handlers.service;

/**
 * Before a step of a process.
 */
public interface BeforeProcessLocation extends ProcessLocation
{
}
