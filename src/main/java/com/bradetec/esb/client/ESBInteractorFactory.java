package com.bradetec.esb.client;

/**
 * Creates the interactors that a service uses to call other parts of the bus.
 */
public interface ESBInteractorFactory
{
}
