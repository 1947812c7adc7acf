package com.bradetec.esb.run.request;

/**
 * Sends the test message of a run when it starts.
 */
public interface SendRunMessageRequest extends EventRequest
{
}
