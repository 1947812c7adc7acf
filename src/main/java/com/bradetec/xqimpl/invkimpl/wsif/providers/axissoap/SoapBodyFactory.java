package com.bradetec.xqimpl.invkimpl.wsif.providers.axissoap;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.message.SOAPEnvelope;

/**
 * Builds SOAP envelopes.
 */
public class SoapBodyFactory
{
    /**
     * Parses the text of a SOAP envelope.
     */
    public static SOAPEnvelope createSOAPEnvelope(String content) throws AxisFault
    {
        return new Message(content).getSOAPEnvelope();
    }
}
