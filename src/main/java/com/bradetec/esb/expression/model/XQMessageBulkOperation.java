package com.bradetec.esb.expression.model;

import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQPart;

import java.util.ArrayList;
import java.util.List;

/**
 * The headers or parts of a message selected by name, as in ${esbmsg.selectHeaders['*']}. When
 * assigned to a message it copies them there or, once marked DELETE, removes from that message
 * the ones that match.
 */
public class XQMessageBulkOperation
{
    public enum Action
    {
        COPY, DELETE
    }

    private final XQMessage m_msg;
    private final String m_name;
    private final boolean m_isHeader;
    private Action m_action = Action.COPY;

    /**
     * @param name "*" for all, else a regular expression that the whole header name or part
     *        content id must match
     * @param isHeader true for headers, false for parts
     */
    public XQMessageBulkOperation(XQMessage msg, String name, boolean isHeader)
    {
        m_msg = msg;
        m_name = name;
        m_isHeader = isHeader;
    }

    /**
     * @return whether this operation selects by this name from the headers or parts of this message
     */
    boolean selects(XQMessage msg, String name, boolean isHeader)
    {
        return m_msg == msg && m_name.equals(name) && m_isHeader == isHeader;
    }

    public void setAction(Action action)
    {
        m_action = action;
    }

    /**
     * @param target the message assigned to
     */
    public void doAction(XQMessage target) throws XQMessageException
    {
        XQMessage from = m_action == Action.DELETE ? target : m_msg;
        if (m_isHeader)
        {
            List<String> names = new ArrayList<String>();
            from.getHeaderNames().forEachRemaining(names::add);
            for (String name : names)
            {
                if (!matches(name))
                {
                    continue;
                }
                if (m_action == Action.DELETE)
                {
                    target.removeHeader(name);
                }
                else
                {
                    target.setHeaderValue(name, from.getHeaderValue(name));
                }
            }
        }
        else if (m_action == Action.DELETE)
        {
            for (int i = target.getPartCount() - 1; i >= 0; i--)
            {
                if (matches(target.getPart(i).getContentId()))
                {
                    target.removePart(i);
                }
            }
        }
        else
        {
            for (int i = 0, count = from.getPartCount(); i < count; i++)
            {
                XQPart part = from.getPart(i);
                if (matches(part.getContentId()))
                {
                    target.addPart((XQPart) part.clone());
                }
            }
        }
    }

    private boolean matches(String name)
    {
        return "*".equals(m_name) || (name != null && name.matches(m_name));
    }
}
