package com.bradetec.esb.process.def;

import com.bradetec.esb.process.model.ActivityNode;
import com.bradetec.esb.process.model.MainProcess;

import java.io.Writer;

/**
 * Serializes the process model into a persistent format.
 */
public interface ProcessDefSerializer
{
	/**
	 * Serializes the ActivityNode and the MainProcess, which represents the model for the process.
	 * 
	 * @param rootActivityNode the ActivityNode
	 * @param mainProcess the MainProcess
	 * @param writer the writer to serialize to
	 */
    public void serialize(ActivityNode rootActivityNode, MainProcess mainProcess
    		, Writer writer) throws Throwable;
}
