package com.bradetec.esb.expression.def.el;

import com.bradetec.esb.expression.def.ExpressionType;
import com.bradetec.esb.expression.def.PathExpressionDef;

/**
 * Processes system properties: ${system['name']}.
 */
public class SystemPropertyExpressionDefProcessor extends PathExpressionDefProcessor
{
    public SystemPropertyExpressionDefProcessor()
    {
    }

    /**
     * @param inner the expression without its ${ and }
     */
    public SystemPropertyExpressionDefProcessor(String inner)
    {
        super(inner, new PathExpressionDef(ExpressionType.SYSTEM, ""));
    }
}
