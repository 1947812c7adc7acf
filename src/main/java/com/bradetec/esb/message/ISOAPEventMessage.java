package com.bradetec.esb.message;

import com.bradetec.xq.XQEndpointException;
import com.bradetec.xq.XQParameters;
import com.bradetec.xq.XQQualityofService;
import com.bradetec.xqimpl.endpoint.container.IEndpointRegistry;

import java.io.IOException;
import java.io.Writer;

/**
 * Event message that can be sent in the name of a sender, or written out as text.
 */
public interface ISOAPEventMessage {

	public void send(String sender,  XQParameters params, XQQualityofService qos, IEndpointRegistry registry)
									throws IOException, XQEndpointException, Exception, Throwable;
	public void serialize(Writer writer)  throws IOException;
	
}
