package com.bradetec.esb.process.model.impl;

import com.bradetec.esb.process.model.ActivityNode;
import com.bradetec.esb.process.model.ExecutableNode;
import com.bradetec.esb.process.model.FaultHandler;
import com.bradetec.esb.process.model.MainProcess;
import com.bradetec.esb.process.model.ProcessModelException;
import com.bradetec.esb.process.model.Token;

/**
 * Handles the faults of a node with the node of its default catch clause.
 */
public class DefaultFaultHandler implements FaultHandler
{
    private final ExecutableNode m_target;
    protected CatchClause m_defaultCatchClause;

    public DefaultFaultHandler(ExecutableNode target)
    {
        m_target = target;
    }

    public ExecutableNode getTarget()
    {
        return m_target;
    }

    /**
     * Makes the node handle any fault of the target.
     */
    public void setDefaultCatchClause(ActivityNode handlerNode)
    {
        if (m_defaultCatchClause != null)
        {
            throw new ProcessModelException("A default catch clause has already been defined for " + m_target.getId());
        }
        m_defaultCatchClause = new CatchClause(null, handlerNode);
    }

    public CatchClause getDefaultCatchClause()
    {
        return m_defaultCatchClause;
    }

    public ActivityNode getHandlerNode(Token token)
    {
        return m_defaultCatchClause == null ? null : m_defaultCatchClause.getActivityNode(token);
    }

    /**
     * A fault type, null for any, and the node that handles it.
     */
    public static class CatchClause
    {
        private final String m_faultType;
        private final ActivityNode m_handlerNode;

        public CatchClause(String faultType, ActivityNode handlerNode)
        {
            m_faultType = faultType;
            m_handlerNode = handlerNode;
        }

        public String getFaultType()
        {
            return m_faultType;
        }

        public ActivityNode getActivityNode(Token token)
        {
            return m_handlerNode;
        }

        /**
         * @return the attributes that name the handler process in a process definition
         */
        public String getSerializationString()
        {
            return "endpoint_ref=\"" + ((MainProcess)m_handlerNode).getProcessName() + "\" type=\"PROCESS\"";
        }

        public String toString()
        {
            return "Catch '" + (m_faultType == null ? "any fault" : m_faultType) + "' and handle with '" + m_handlerNode + "'";
        }
    }
}
