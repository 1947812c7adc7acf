package com.bradetec.esb.itinerary.model;

import com.bradetec.esb.framework.EsbMessageExchange;
import com.bradetec.esb.itinerary.engine.ItineraryException;
import com.bradetec.esb.itinerary.engine.XQProcessInstance;
import com.bradetec.esb.process.model.ActivityNode;
import com.bradetec.esb.process.model.Token;
import com.bradetec.esb.process.model.impl.DefaultActivityNode;
import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQEndpointException;
import com.bradetec.xqimpl.envelope.XQAddressFactoryImpl;
import com.bradetec.xqimpl.message.XQMessageFactoryImpl;
import com.bradetec.xqimpl.service.MessageSendingHelper;
import com.bradetec.xqimpl.service.RMEMessage;
import com.bradetec.xqimpl.service.RejectedMessageDispatcher;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The end of a process: a token that reaches it leaves the process, to the address its message
 * is for, which is one of the process's exits unless a step chose another. A fault goes to the
 * process's fault endpoint, and a rejected message to its rejected-message endpoint. It is also
 * the process's out-of-band token handler. Its exit is implicit: it takes every token that its
 * guard sees, not only those addressed to a step of its own.
 */
public class ItineraryEndNode extends DefaultActivityNode
{
    private static final RejectedMessageDispatcher s_rejectedMessageDispatcher = new RejectedMessageDispatcher();

    private final Set<XQAddress> m_exits = new LinkedHashSet<XQAddress>();
    private XQAddress m_faultAddress;
    private XQAddress m_rmeAddress;

    public ItineraryEndNode(String id, ESBProcess parent)
    {
        super(id, parent);
    }

    public boolean isImplicit()
    {
        return true;
    }

    /**
     * @return the address of the exit step, which an implicit exit does not have: null
     */
    public XQAddress getEndpointRef()
    {
        return null;
    }

    public void addExitAddress(XQAddress address)
    {
        m_exits.add(address);
    }

    /**
     * @return the exits, or the reply-to address when the process has none
     */
    public Set<XQAddress> getExitAddresses()
    {
        return m_exits.isEmpty() ? Collections.singleton(XQAddressFactoryImpl.getReplyToStatic()) : m_exits;
    }

    /**
     * @return the exits that the process definition names
     */
    public Set<XQAddress> getDefinedExitAddresses()
    {
        return m_exits;
    }

    public XQAddress getFaultAddress()
    {
        return m_faultAddress;
    }

    public void setFaultAddress(XQAddress faultAddress)
    {
        m_faultAddress = faultAddress;
    }

    public XQAddress getRMEAddress()
    {
        return m_rmeAddress;
    }

    public void setRMEAddress(XQAddress rmeAddress)
    {
        m_rmeAddress = rmeAddress;
    }

    public Token execute(Token token)
    {
        try
        {
            dispatchMessageToExitorRME(token, (XQProcessInstance)token.getProcessInstance());
        }
        catch (Exception e)
        {
            throw new ItineraryException(e, "Cannot end process " + m_process.getProcessName(), token);
        }
        return token;
    }

    /**
     * Addresses the token's message to the process's exits, for an empty process.
     * @return the token, or a composite of one token per exit
     */
    public static Token createTokens(XQProcessInstance procInst, Token token, ActivityNode node)
    {
        EsbMessageExchange mex = (EsbMessageExchange)token.getData();
        Set<XQAddress> exits = ((ItineraryEndNode)procInst.getProcessDefinition().getEndNode()).getExitAddresses();
        if (exits.size() == 1)
        {
            mex.setDestinationAddress(exits.iterator().next());
            return token;
        }
        return CompositeToken.createCompositeToken(node, token, mex, exits);
    }

    /**
     * Sends the token's message to its destination, or keeps it as a result of the instance, as
     * the output of the step that runs a sub-process. A fault goes to the fault endpoint of the process, else
     * like a message that cannot be sent to the rejected-message endpoint, with its reason; an
     * instance that a run tests keeps that rejected message instead.
     */
    public static void dispatchMessageToExitorRME(Token token, XQProcessInstance procInst) throws Exception
    {
        EsbMessageExchange mex = (EsbMessageExchange)token.getData();
        ESBProcess process = procInst.getProcessDefinition();
        ItineraryEndNode end = (ItineraryEndNode)process.getEndNode();
        String reason = (String)token.getProperty(RMEMessage.REJECT_REASON);
        if (reason == null && procInst.collectsResults())
        {
            procInst.addResult(mex.getInputMessage());
            return;
        }
        if (reason == null)
        {
            try
            {
                MessageSendingHelper.sendToAddress(mex, process.getProcessName());
                return;
            }
            catch (XQEndpointException e)
            {
                reason = e.getMessage();
                token.tagType(Token.Type.RME);
            }
        }
        boolean fault = token.isTokenOfType(Token.Type.FAULT, false) && end.m_faultAddress != null;
        XQAddress address = fault ? end.m_faultAddress : end.m_rmeAddress;
        RMEMessage rme = new RMEMessage(reason, address != null ? address : XQAddressFactoryImpl.getGlobalRME(),
            new XQMessageFactoryImpl(), mex.getInputMessage(), mex.getXQParameters(), "process");
        if (!fault && procInst.collectsResults() && !procInst.isSubProcess())
        {
            procInst.addRejected(rme.getMessage());
            return;
        }
        s_rejectedMessageDispatcher.dispatch(rme, process.getProcessName());
    }
}
