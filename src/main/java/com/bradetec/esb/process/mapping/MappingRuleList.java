package com.bradetec.esb.process.mapping;

import com.bradetec.esb.expression.def.EsbdlExpressionDef;

import java.util.Iterator;
import java.util.Set;

/**
 * The rules of one kind of mapping of a step, in the order they run.
 */
public interface MappingRuleList
{
    public void addMappingRule(MappingRule rule);

    public Iterator<MappingRule> getMappingRules();

    /**
     * @return whether the list held the rule
     */
    public boolean removeMappingRule(MappingRule rule);

    public int getSize();

    /**
     * @return the parameters of the service's interface that the rules read or write
     */
    public Set<EsbdlExpressionDef> getInterfaceParameters();
}
