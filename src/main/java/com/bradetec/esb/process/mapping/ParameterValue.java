package com.bradetec.esb.process.mapping;

/**
 * A value that a mapping rule gives a parameter of a service.
 */
public interface ParameterValue
{
}
