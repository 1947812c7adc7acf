package com.bradetec.esb.itinerary.mapping;

import com.bradetec.esb.expression.ExpressionContext;
import com.bradetec.esb.process.mapping.MappingAction;

/**
 *  This is a no operation mapping action that simply returns back
 *  what is passed in.
 * 
 */
public class NoOpMappingAction implements MappingAction
{
    /**
     * Performs the action on the specified data.
     * This action does nothing but returns back any data
     * it is given.
     * 
     * @param content The source data, the data that this
     * 					action was invoked on.
     * @param resource the resources the action may require.
     * @return the data as passed in.
     */
    public Object doAction(Object content, String resource[], ExpressionContext exprCtx)
    {
        // Returns the same reference, null included, so the source value reaches the target
        // unchanged.
        return content;
    }
    
    public String toString()
    {
    	// Matches the "none" BaseMappingRule.toString prints for a null action, so both read the
    	// same in logs.
    	return "none";
    }
}
