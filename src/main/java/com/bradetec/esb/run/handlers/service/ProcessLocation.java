package com.bradetec.esb.run.handlers.service;

import com.bradetec.esb.run.Location;

/**
 * The instruction points of the steps of a process: a process name (null for any) and a step name pattern.
 */
public interface ProcessLocation extends Location
{
    String getProcessName();
    String getProcessStep();
}
