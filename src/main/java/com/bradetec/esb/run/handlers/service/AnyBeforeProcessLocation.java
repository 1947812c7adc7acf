package com.bradetec.esb.run.handlers.service;

/**
 * Before any step of any process.
 */
public interface AnyBeforeProcessLocation extends ProcessLocation
{
}
