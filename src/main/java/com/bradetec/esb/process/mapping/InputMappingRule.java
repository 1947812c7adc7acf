package com.bradetec.esb.process.mapping;

/**
 * A rule that maps the bus message, parameters and properties into the input of a step's
 * service.
 */
public interface InputMappingRule extends MappingRule
{
    /**
     * @return the value mapped, or null when the rule set its target itself
     */
    public ParameterValue mapToInput(MappingContext mapCtx);
}
