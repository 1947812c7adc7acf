package com.bradetec.esb.itinerary.mapping;

import com.bradetec.esb.expression.def.EsbdlExpressionDef;
import com.bradetec.esb.expression.def.EsbpExpressionDef;
import com.bradetec.esb.expression.def.ExpressionDef;
import com.bradetec.esb.expression.def.ExpressionDefProcessor;
import com.bradetec.esb.expression.def.ExpressionDefProcessorFactory;
import com.bradetec.esb.expression.def.XQMsgExpressionDef;
import com.bradetec.esb.expression.def.el.ELExpressionDefProcessFactory;
import com.bradetec.esb.process.mapping.MappingRule;
import com.bradetec.esb.process.mapping.MappingRuleList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This is the default implementation of the MappingRuleList 
 * interface. It registers the EsbdlExpressionDefs as the rules are added.
 * 
 *
 */
public class DefaultMappingRuleList implements MappingRuleList {
	
	private List<MappingRule> m_ruleList = new ArrayList<MappingRule>();
	private Set<EsbdlExpressionDef> m_interfaceParams = new HashSet<>();
	/**
	 * 0 selects input handling. 1 is output, as used by OutputMapperHelper, and any other value
	 * takes the fault branches.
	 */
	private int m_paramType;
	private ExpressionDefProcessorFactory m_expressionDefFactory;
	private boolean m_xqMsgMapping;
	private boolean m_xqMsgRHSMapping;

	DefaultMappingRuleList(int paramType) {
		m_paramType = paramType;
		m_expressionDefFactory = new ELExpressionDefProcessFactory(false);
	}
	/**
	 * Adds the rule to the list and also determines the ESB message expression usage
	 */
	public void addMappingRule(MappingRule rule) {
		m_ruleList.add(rule);
		// Rules of other types are stored and iterated but add no interface parameters and set no
		// flags.
		if (rule instanceof BaseMappingRule) {
			BaseMappingRule bmr = (BaseMappingRule)rule;
			// For input, the target is the interface side, and the collection type comes from an
			// esbmsg or esbp source. Otherwise the source is the interface side.
			if (m_paramType == 0) {
				setXQMsgCollectionType(bmr, bmr.getSource());
				setProcessContextCollectionType(bmr, bmr.getSource());
				addInterfaceParamsIfApplicable(bmr, bmr.getTarget(), false);
			} else {
				addInterfaceParamsIfApplicable(bmr, bmr.getSource(), true);
				addXQMsgMappingInfo(bmr.getSource(), bmr.getTarget());
			}
		}
	}
	private void addXQMsgMappingInfo(String sourceString, String targetString) {
		// Both flags are sticky. Once a rule sets one, later rules never clear it, so the flag
		// means "at least one rule".
		if (!m_xqMsgMapping) {
			m_xqMsgMapping = sourceString.startsWith("${esbmsg") && targetString.startsWith("${esbmsg");
		}
		if (!m_xqMsgRHSMapping) {
			m_xqMsgRHSMapping = targetString.startsWith("${esbmsg");
		}
	}
	private void addInterfaceParamsIfApplicable(BaseMappingRule bmr, String expressionStr, boolean isSource) {
		if (expressionStr.startsWith("${esbdl")) {
			// A prefix the processor does not handle leaves the rule in the list with no parameter
			// recorded.
			ExpressionDefProcessor expressionDefProcessor = m_expressionDefFactory.getExpressionDefProcessor(expressionStr);
			if (expressionDefProcessor == null) {
				// The expression processor does not parse this kind of expression
				return;
			}
			ExpressionDef expressionDef = expressionDefProcessor.getExpressionDef(expressionStr, false);
			if (m_paramType == 0) {
				m_interfaceParams.add((EsbdlExpressionDef)expressionDef);
			} else if (m_paramType == 1) {
				m_interfaceParams.add((EsbdlExpressionDef)expressionDef);
			} else {
				m_interfaceParams.add((EsbdlExpressionDef)expressionDef);
			}
			if (isSource) {
				// Only on the source side does the esbdl definition decide the rule's collection
				// type.
				bmr.setCollectionType(((EsbdlExpressionDef)expressionDef).isCollection());
			}
		}
	}
	private void setXQMsgCollectionType(BaseMappingRule bmr, String expressionStr) {
		if (expressionStr.startsWith("${esbmsg")) {
			ExpressionDefProcessor expressionDefProcessor = m_expressionDefFactory.getExpressionDefProcessor(expressionStr);
			if (expressionDefProcessor == null) {
				// The expression processor does not parse this kind of expression
				return;
			}
			ExpressionDef expressionDef = expressionDefProcessor.getExpressionDef(expressionStr, false);
			// The definition for an "${esbmsg" prefix must be an XQMsgExpressionDef, or this cast
			// throws.
			bmr.setCollectionType(((XQMsgExpressionDef)expressionDef).isCollection());
		}
	}
	private void setProcessContextCollectionType(BaseMappingRule bmr, String expressionStr) {
		if (expressionStr.startsWith("${esbp")) {
			ExpressionDefProcessor expressionDefProcessor = m_expressionDefFactory.getExpressionDefProcessor(expressionStr);
			if (expressionDefProcessor == null) {
				// The expression processor does not parse this kind of expression
				return;
			}
			ExpressionDef expressionDef = expressionDefProcessor.getExpressionDef(expressionStr, false);
			// A source matching neither prefix keeps the default, non-collection.
			bmr.setCollectionType(((EsbpExpressionDef)expressionDef).isCollection());
		}
	}
	
	/** 
	 * Gets the interface parameter definitions that this mapping rule list
	 * represents.
	 * 
	 * @return Set of the interface parameter expression definitions.
	 */
	public Set<EsbdlExpressionDef> getInterfaceParameters() {
		// Returns the field itself, so callers see later additions and removals.
		return m_interfaceParams;
	}
	/** 
	 * Returns whether the ESB XQMessages are mapped together or not.
	 * 
	 * @return true if at least one mapping rule maps an ESB message to an ESB message.
	 */
	public boolean isXQMsgToXQMsgMappingDefined() {
		return m_xqMsgMapping;
	}
	/** 
	 * Returns whether there is an ESB XQMessage mapped to the RHS
	 * 
	 * @return true if there is at least one mapping rule that maps the LHS to an ESB message.
	 */
	public boolean isXQMsgMappingForRHSDefined() {
		return m_xqMsgRHSMapping;
	}
    /**
     * Gets the mapping rules iterator.
     * @return the rules.
     */
	public Iterator<MappingRule> getMappingRules() {
		return m_ruleList.iterator();
	}
	/**
	 * Removes the mapping rule and modifies the interface parameters.
	 *  
	 * @return true if the rule is removed
	 */
	public boolean removeMappingRule(MappingRule rule) {
		
		// Uses the same side as addMappingRule: the target for input, the source otherwise.
		if (rule instanceof BaseMappingRule) {
			BaseMappingRule bmr = (BaseMappingRule)rule;
			String expressionStr = null;
			if (m_paramType == 0) {
				expressionStr = bmr.getTarget();
			} else {
				expressionStr = bmr.getSource();
			}
			ExpressionDefProcessor expressionDefProcessor = m_expressionDefFactory.getExpressionDefProcessor(expressionStr);
			if (expressionDefProcessor == null) {
				// The expression processor does not parse this kind of expression, hence no need to remove from the interface parameters
				return m_ruleList.remove(rule);
			}
			ExpressionDef expressionDef = expressionDefProcessor.getExpressionDef(expressionStr, false);
			if (expressionDef instanceof EsbdlExpressionDef) {
				m_interfaceParams.remove(expressionDef);
			}
		}
		// True only if the list held the rule.
		return m_ruleList.remove(rule);
	}
	/** 
	 * Gets the size of the list
	 * 
	 * @return the size of the list
	 */
	public int getSize() {
		return m_ruleList.size();
	}
}
