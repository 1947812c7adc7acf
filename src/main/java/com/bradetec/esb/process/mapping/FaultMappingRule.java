package com.bradetec.esb.process.mapping;

/**
 * A rule that maps the fault of a step's service onto the bus message.
 */
public interface FaultMappingRule extends OutputMappingRule
{
}
