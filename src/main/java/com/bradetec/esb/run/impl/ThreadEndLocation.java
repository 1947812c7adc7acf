package com.bradetec.esb.run.impl;

/**
 * Where a thread of a run ends.
 */
public abstract class ThreadEndLocation extends Location implements com.bradetec.esb.run.ThreadEndLocation
{
    private static final long serialVersionUID = 1L;
}
