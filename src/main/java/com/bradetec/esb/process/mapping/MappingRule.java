package com.bradetec.esb.process.mapping;

/**
 * A rule that sets what its target expression names to the value of its source expression,
 * through its action.
 */
public interface MappingRule
{
    public String getSource();

    public String getTarget();

    /**
     * @return the action, or null for none
     */
    public MappingAction getMappingAction();

    public String[] getMappingActionResource();
}
