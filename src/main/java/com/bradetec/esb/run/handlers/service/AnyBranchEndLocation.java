package com.bradetec.esb.run.handlers.service;

import com.bradetec.esb.run.ThreadEndLocation;

/**
 * The end of a branch of any process.
 */
public interface AnyBranchEndLocation extends ThreadEndLocation
{
}
