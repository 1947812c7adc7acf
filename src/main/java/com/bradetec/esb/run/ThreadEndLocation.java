package com.bradetec.esb.run;

/**
 * A ThreadEndLocation defines the location just before a thread dies.
 */
public interface ThreadEndLocation extends Location
{
}
