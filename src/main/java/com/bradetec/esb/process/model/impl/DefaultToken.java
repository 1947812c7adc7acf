package com.bradetec.esb.process.model.impl;

import com.bradetec.esb.process.engine.ProcessInstance;
import com.bradetec.esb.process.model.ActivityNode;
import com.bradetec.esb.process.model.Token;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * A token with its data, properties and type tags. A copy starts with the properties and tags of
 * the token it was copied from, its parent.
 */
public class DefaultToken implements Token
{
    private ActivityNode m_fromActivityNode;
    private final ProcessInstance m_procInst;
    private final Token m_parent;
    private Object m_data;
    private Map<String,Object> m_properties = new HashMap<String,Object>();
    private EnumSet<Type> m_types = EnumSet.noneOf(Type.class);
    private ActivityNode m_destinationNode;

    /**
     * @param parent the token this one is a copy of, or null
     */
    public DefaultToken(ActivityNode fromActivityNode, ProcessInstance procInst, Token parent)
    {
        m_fromActivityNode = fromActivityNode;
        m_procInst = procInst;
        m_parent = parent;
        init();
    }

    /**
     * Takes over the properties and tags of the parent.
     */
    protected void init()
    {
        if (m_parent instanceof DefaultToken)
        {
            m_properties.putAll(((DefaultToken)m_parent).m_properties);
            m_types.addAll(((DefaultToken)m_parent).m_types);
        }
    }

    public boolean isTokenOfType(Type type, boolean includeParent)
    {
        return m_types.contains(type) || (includeParent && m_parent != null && m_parent.isTokenOfType(type, true));
    }

    public void tagType(Type type)
    {
        m_types.add(type);
    }

    public void unTagType(Type type)
    {
        m_types.remove(type);
    }

    public Object getData()
    {
        return m_data;
    }

    public void setData(Object data)
    {
        m_data = data;
    }

    public Object getProperty(String name)
    {
        return m_properties.get(name);
    }

    public void setProperty(String name, Object value)
    {
        m_properties.put(name, value);
    }

    public ProcessInstance getProcessInstance()
    {
        return m_procInst;
    }

    /**
     * A copy shares the data object; give it its own with setData.
     */
    public Token changeOwnership(ActivityNode newOwner, boolean copy)
    {
        if (!copy)
        {
            m_fromActivityNode = newOwner;
            m_destinationNode = null;
            return this;
        }
        DefaultToken token = new DefaultToken(newOwner, m_procInst, this);
        token.m_data = m_data;
        return token;
    }

    public ActivityNode getFromActivityNode()
    {
        return m_fromActivityNode;
    }

    public void setDestinationNode(ActivityNode node)
    {
        m_destinationNode = node;
    }

    public ActivityNode getDestinationNode()
    {
        return m_destinationNode;
    }
}
