/*
 * Acts as both the parser factory and the serializer factory for ESB process definitions.
 */
package com.bradetec.esb.itinerary.def;

import com.bradetec.esb.process.def.ProcessDefParser;
import com.bradetec.esb.process.def.ProcessDefParserFactory;
import com.bradetec.esb.process.def.ProcessDefSerializer;
import com.bradetec.esb.process.def.ProcessDefSerializerFactory;

/**
 * Gives the parser and the serializer of ESB process definitions.
 */
public class ESBProcessDefFactory implements ProcessDefParserFactory, ProcessDefSerializerFactory
{
    /**
     * Each call returns a new parser, and the serializer getter does the same, so no instance is
     * shared between callers.
     */
    public ProcessDefParser getProcessDefParser()
    {
        return new ESBProcessDefParser();
    }

    public ProcessDefSerializer getProcessDefSerializer()
    {
        return new ESBProcessDefSerializer();
    }
}
