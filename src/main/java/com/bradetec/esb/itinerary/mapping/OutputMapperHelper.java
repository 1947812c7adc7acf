package com.bradetec.esb.itinerary.mapping;

import com.bradetec.esb.expression.ExpressionContext;
import com.bradetec.esb.process.mapping.MappingContext;
import com.bradetec.esb.process.mapping.MappingRule;
import com.bradetec.esb.process.mapping.MappingRuleList;
import com.bradetec.esb.process.mapping.OutputMappingRule;
import com.bradetec.xq.XQMessage;

import java.util.Iterator;

/**
 * Helper class that will encapsulate the details of mapping from a response 
 * or fault to the ESB XQMessages.
 *
 */
public class OutputMapperHelper {
	
	private MappingRuleList m_rulesList;
	
	public OutputMapperHelper()
	{
		// 1 makes the list treat rule sources as interface parameters and track mappings to esbmsg
		// targets.
		m_rulesList = new DefaultMappingRuleList(1);
	}

	/**
	 * Adds a mapping rule to this list of rules.
	 * 
	 * @param mapRule the new rule.
	 */
	public void addOutputMappingRule(OutputMappingRule mapRule) {
		m_rulesList.addMappingRule(mapRule);
	}
	/**
	 * Requests the mapping rules list to map with the results 
	 * of service execution as the source.
	 */
	public void mapFromOutput(XQMessage outputMsg, MappingContext mapCtx) 
	{
		ExpressionContext exprCtx = (ExpressionContext)mapCtx.getObject(ExpressionContext.class, true);
		XQMessage busMessage = (XQMessage)mapCtx.getObject(XQMessage.class, true);
		boolean multipleOutboxMsgs = false;
		Boolean multipleMessages = (Boolean)mapCtx.getObject("MultipleMessages", false);
		if (multipleMessages != null) {
			multipleOutboxMsgs = multipleMessages.booleanValue();
		}
		if (multipleOutboxMsgs) {
			// With multiple outbox messages, each mapping works on a clone so messages already
			// produced stay unchanged. Slot 0 of the expression context is pointed at the clone.
			busMessage = (XQMessage)busMessage.clone();
			exprCtx.setValue(0, busMessage);
		}
		// The response message and "esbpStepOutMsg" must be in place before any rule runs. Rules
		// then run in insertion order.
		mapCtx.addObject(DefaultOutputMappingRule.RESPONSE_MSG, busMessage);
		exprCtx.setValue("esbpStepOutMsg", outputMsg);
		Iterator<MappingRule>responseRulesIter = m_rulesList.getMappingRules();
		while (responseRulesIter.hasNext())
		{
			// Every rule in this list must be an OutputMappingRule, or this cast throws.
			OutputMappingRule responseRule = (OutputMappingRule) responseRulesIter.next();
			responseRule.mapFromOutput(outputMsg, mapCtx);
		}
	}
	/** 
	 * Gets the list of rules that will map the output
	 * 
	 * @return the list of rules
	 */
	public MappingRuleList getOutputRules() {
		return m_rulesList;
	}
}
