package com.bradetec.esb.process.def;

import com.bradetec.esb.process.model.MainProcess;

/**
 * Contract for turning a ProcessResource into its MainProcess model.
 */
public interface ProcessDefParser
{
	/**
	 * Parses the Process Definition XML and creates the MainProcess object representation of accordingly.
	 * @param res The resource that cotains the Process resource that needs to be parsed.
	 * @return MainProcess object representation of the supplied Process resource. 
	 */
    public MainProcess parse(ProcessResource res);
}
