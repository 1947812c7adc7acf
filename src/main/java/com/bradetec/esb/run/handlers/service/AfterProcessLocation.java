package com.bradetec.esb.run.handlers.service;

/**
 * After a step of a process.
 */
public interface AfterProcessLocation extends ProcessLocation
{
}
