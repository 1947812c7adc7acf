package com.bradetec.esb.expression.def.el;

import com.bradetec.esb.expression.def.ExpressionType;
import com.bradetec.esb.expression.def.PathExpressionDef;

/**
 * Processes string concatenation: ${xq:strConcat('a', value, 'b')}.
 */
public class StrConcatExpressionDefProcessor extends PathExpressionDefProcessor
{
    public StrConcatExpressionDefProcessor()
    {
    }

    /**
     * @param inner the expression without its ${ and }
     */
    public StrConcatExpressionDefProcessor(String inner)
    {
        super(inner, new PathExpressionDef(ExpressionType.STRCONCAT, ""));
    }
}
