package com.bradetec.esb.process.model;

import com.bradetec.esb.process.engine.ProcessInstance;

/**
 * What flows through a process: the data of one message on its way, the node it comes from, its
 * properties and the types it is tagged with.
 */
public interface Token
{
    /**
     * The kinds a token can be tagged with: a fault, a rejected message, a token that carries no
     * message, and a continuation.
     */
    public enum Type { FAULT, RME, NULL, C10N }

    /**
     * @param includeParent whether a tag of the token this one was copied from counts too
     */
    public boolean isTokenOfType(Type type, boolean includeParent);

    public void tagType(Type type);

    public void unTagType(Type type);

    public Object getData();

    public void setData(Object data);

    public Object getProperty(String name);

    public void setProperty(String name, Object value);

    public ProcessInstance getProcessInstance();

    /**
     * @param copy true for a new token, a copy of this one, owned by the node; false to hand this
     *             token itself to the node
     * @return the token that the node owns
     */
    public Token changeOwnership(ActivityNode newOwner, boolean copy);

    public ActivityNode getFromActivityNode();

    /**
     * Marks the token for a node that another container runs.
     */
    public void setDestinationNode(ActivityNode node);

    public ActivityNode getDestinationNode();
}
