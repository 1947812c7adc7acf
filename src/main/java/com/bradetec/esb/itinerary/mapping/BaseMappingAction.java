package com.bradetec.esb.itinerary.mapping;

import com.bradetec.esb.expression.ExpressionContext;
import com.bradetec.esb.process.mapping.MappingAction;
import com.bradetec.xqimpl.script.XFormUtil;

/**
 * A mapping action that transforms with stylesheets.
 */
public abstract class BaseMappingAction implements MappingAction
{
    private static final XFormUtil s_xFormUtil = new XFormUtil();

    /**
     * @return the transformer of the actions, shared by all
     */
    protected XFormUtil getXFormUtil(ExpressionContext exprCtx)
    {
        return s_xFormUtil;
    }
}
