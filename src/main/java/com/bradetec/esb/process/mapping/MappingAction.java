package com.bradetec.esb.process.mapping;

import com.bradetec.esb.expression.ExpressionContext;

/**
 * What a mapping rule does to the value of its source before it sets its target.
 */
public interface MappingAction
{
    /**
     * @param resources what the action needs, such as the stylesheet of a transformation
     * @return the value to set the target to
     */
    public Object doAction(Object content, String[] resources, ExpressionContext exprCtx);
}
