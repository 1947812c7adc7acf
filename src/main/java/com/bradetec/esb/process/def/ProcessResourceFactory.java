package com.bradetec.esb.process.def;

/**
 * Builds ProcessResource instances from a name, a location and untyped contents. The expected
 * class of the contents is left to the implementation.
 */
public interface ProcessResourceFactory
{
	public ProcessResource createProcessResource(String resourceName, String location, Object contents);
}
