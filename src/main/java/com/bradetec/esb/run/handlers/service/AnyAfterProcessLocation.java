package com.bradetec.esb.run.handlers.service;

/**
 * After any step of any process.
 */
public interface AnyAfterProcessLocation extends ProcessLocation
{
}
