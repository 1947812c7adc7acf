package com.bradetec.esb.itinerary.mapping;

import com.bradetec.esb.expression.ExpressionFactory;
import com.bradetec.esb.process.mapping.FaultMappingRule;
import com.bradetec.esb.process.mapping.MappingAction;

/**
 * Default implementation of Fault Mapping Rule.
 *
 */
public class DefaultFaultMappingRule extends DefaultOutputMappingRule implements FaultMappingRule {

	/**
	 * Construct a FaultMappingRule with the specified source, target and action and resource
	 * 
	 * @param exprFactory the ExpressionFactory to use for this rule.
	 * @param source The source expression text in a mapping rule.
	 * @param target The target expression text in a mapping rule.
	 * @param action The optional mapping action to be performed
	 * 				 on the source. In some contexts this may 
	 * 				 require additional context, such as an XSL which
	 * 				 needs to be provided to this rule.
     * @param actionResources The resource associated with the optional mapping
     * 				action to be performed on the data coming from the source. 
	 */
	public DefaultFaultMappingRule(ExpressionFactory exprFactory, String source, String target, MappingAction action, String[] actionResources) {
		// All construction and mapping are inherited. This class only marks the rule as a
		// FaultMappingRule and changes the type tag.
		super(exprFactory, source, target, action, actionResources);
	}

	/** 
	 * Gets "fault" type string for debugging purpose to discriminate types of rule.
	 * 
	 * @return the type string "fault".
	 */
	protected String type() {
		// Tells fault rules apart from output rules in debug output.
		return "fault";
	}

  
}
