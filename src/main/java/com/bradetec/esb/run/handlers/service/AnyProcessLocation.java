package com.bradetec.esb.run.handlers.service;

/**
 * Before or after any step of any process.
 */
public interface AnyProcessLocation extends ProcessLocation
{
}
