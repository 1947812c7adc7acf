package com.bradetec.esb.run.handlers.service;

import com.bradetec.esb.run.ThreadEndLocation;

/**
 * The end of a branch of a process (null for any).
 */
public interface BranchEndLocation extends ThreadEndLocation
{
    String getProcessName();
}
