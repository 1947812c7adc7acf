package com.bradetec.esb.expression.def.el;

import com.bradetec.esb.expression.def.ExpressionType;
import com.bradetec.esb.expression.def.PathExpressionDef;

/**
 * Processes properties files: ${xq:getProperties('url')['key']}.
 */
public class PropsExpressionDefProcessor extends PathExpressionDefProcessor
{
    public PropsExpressionDefProcessor()
    {
    }

    /**
     * @param inner the expression without its ${ and }
     */
    public PropsExpressionDefProcessor(String inner)
    {
        super(inner, new PathExpressionDef(ExpressionType.PROPS, ""));
    }
}
