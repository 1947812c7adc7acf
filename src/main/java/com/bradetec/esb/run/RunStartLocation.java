package com.bradetec.esb.run;

/**
 * A RunStartLocation defines the first instruction point where a run engine 
 * starts the execution.
 */
public interface RunStartLocation extends Location
{
}
