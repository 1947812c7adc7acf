package com.bradetec.esb.process.def;

/**
 * Builds ProcessResource instances from an id, a type and an untyped spec. The expected class of
 * the spec is left to the implementation.
 */
public interface ProcessResourceFactory
{
	public ProcessResource createProcessResource(String id, String type, Object spec);
}
