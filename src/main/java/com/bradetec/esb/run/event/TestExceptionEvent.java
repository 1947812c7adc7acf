package com.bradetec.esb.run.event;

import com.bradetec.esb.run.RunException;

/**
 * An event fired when a test exception is thrown.
 */
public interface TestExceptionEvent extends Event
{
	/**
	 * The RunException this event reports.
	 */
	public RunException getException();
}
