package com.bradetec.esb.expression.def.el;

import com.bradetec.esb.expression.def.ExpressionType;
import com.bradetec.esb.expression.def.PathExpressionDef;

/**
 * Processes mapping actions: ${xq:runAction(content, 'XSLT', 'url')}.
 */
public class RunActionExpressionDefProcessor extends PathExpressionDefProcessor
{
    public RunActionExpressionDefProcessor()
    {
    }

    /**
     * @param inner the expression without its ${ and }
     */
    public RunActionExpressionDefProcessor(String inner)
    {
        super(inner, new PathExpressionDef(ExpressionType.RUNACTION, ""));
    }
}
