package com.bradetec.esb.expression.def.el;

import com.bradetec.esb.expression.def.ExpressionType;
import com.bradetec.esb.expression.def.PathExpressionDef;

/**
 * Processes the objects of the mapping context: ${mapctx.name}.
 */
public class MapCtxExpressionDefProcessor extends PathExpressionDefProcessor
{
    public MapCtxExpressionDefProcessor()
    {
    }

    /**
     * @param remaining the text after "mapctx."
     */
    public MapCtxExpressionDefProcessor(String remaining)
    {
        super(remaining, new PathExpressionDef(ExpressionType.MAPCTX, "mapctx."));
    }
}
