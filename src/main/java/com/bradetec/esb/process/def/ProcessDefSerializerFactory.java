package com.bradetec.esb.process.def;

/**
 * A factory for creating ProcessDefSerializers.
 */
public interface ProcessDefSerializerFactory
{
    /**
     * Gets or creates a ProcessDefSerializer.
     *
     * @return  a ProcessDefSerializer
     */
    public ProcessDefSerializer getProcessDefSerializer();
}
