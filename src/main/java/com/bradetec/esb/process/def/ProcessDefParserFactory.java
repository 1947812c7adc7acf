package com.bradetec.esb.process.def;

/**
 * A factory for creating ProcessDefParsers.
 */
public interface ProcessDefParserFactory
{
    /**
     * Gets or creates a ProcessDefParser.
     *
     * @return  a ProcessDefParser
     */
    public ProcessDefParser getProcessDefParser();
}
