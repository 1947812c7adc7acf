package com.bradetec.xqimpl.ws.rm.handlers;

import com.bradetec.esb.itinerary.engine.XQProcessInstance;
import com.bradetec.esb.ws.rm.IWSRMEngine;
import com.bradetec.esb.ws.rm.IWSRMSequence;
import com.bradetec.xq.XQMessage;
import com.bradetec.xqimpl.ws.addressing.AddressingUtils;
import com.bradetec.xqimpl.ws.addressing.WSAHeaders;
import com.bradetec.xqimpl.ws.addressing.WSEndpointReferenceImpl;
import com.bradetec.xqimpl.ws.rm.SequenceCapsule;
import com.bradetec.xqimpl.ws.rm.SequenceContext;
import com.bradetec.xqimpl.ws.rm.SequenceMap;

import java.util.HashMap;
import java.util.Map;

import org.apache.axis.message.addressing.EndpointReference;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the WS-Addressing headers and the WS-RM sequence of a SOAP request (the first part of
 * the message) entering a process. The sequence, keyed by the endpoint reference that it answers
 * to, goes into the process's sequence map, which this container keeps between the messages.
 */
public class InboundRMHandler
{
    /**
     * The serialized sequence maps of the processes, by process name.
     */
    private static final Map<String, String> s_sequenceMaps = new HashMap<String, String>();

    private WSAHeaders m_wsaHeaders;

    /**
     * The serialized sequence map, or null when the message has no sequence.
     */
    private String m_sequenceMap;

    public InboundRMHandler(XQMessage message, XQProcessInstance procInst) throws Exception
    {
        String envelope = String.valueOf(message.getPart(0).getContent());
        m_wsaHeaders = new WSAHeaders(envelope);

        Element root = message.getPartAsDocument(0, false).getDocumentElement();
        NodeList sequences = root.getElementsByTagNameNS("*", "Sequence");
        if (sequences.getLength() == 0)
        {
            return;
        }
        Element sequenceElem = (Element)sequences.item(0);
        String id = ((Element)sequenceElem.getElementsByTagNameNS("*", "Identifier").item(0)).getTextContent().trim();
        int number = Integer.parseInt(((Element)sequenceElem.getElementsByTagNameNS("*", "MessageNumber").item(0)).getTextContent().trim());

        EndpointReference replyTo = m_wsaHeaders.getEffectiveReplyTo();
        WSEndpointReferenceImpl key = replyTo != null ? new WSEndpointReferenceImpl(replyTo)
            : new WSEndpointReferenceImpl(AddressingUtils.getAnonymousRoleURI(m_wsaHeaders.getWSANamespace()));
        String processName = procInst.getProcessDefinition().getProcessName();
        synchronized (s_sequenceMaps)
        {
            SequenceMap sequenceMap = new SequenceMap(s_sequenceMaps.get(processName));
            IWSRMSequence sequence = sequenceMap.getSequence(key);
            if (sequence == null || !sequence.getSequenceID().equals(id))
            {
                SequenceCapsule capsule = new SequenceCapsule(id, key.getAddressURL());
                capsule.setSequenceContext(new SequenceContext(processName));
                sequence = capsule;
            }
            while (sequence.getSequenceNumber() < number)
            {
                sequence = sequence.getNext();
            }
            sequenceMap.putSequence(key, sequence);
            m_sequenceMap = sequenceMap.serialize();
            s_sequenceMaps.put(processName, m_sequenceMap);
        }
    }

    /**
     * @return whether the message has a WS-Addressing action or a WS-RM sequence
     */
    public boolean hasRMState()
    {
        return m_sequenceMap != null || m_wsaHeaders.getAction() != null;
    }

    public WSAHeaders getWSAHeaders()
    {
        return m_wsaHeaders;
    }

    /**
     * @return the engine whose state is the sequence map, or null when the message has no
     *         sequence
     */
    public IWSRMEngine getRMEngine()
    {
        return m_sequenceMap == null ? null : () -> m_sequenceMap;
    }
}
