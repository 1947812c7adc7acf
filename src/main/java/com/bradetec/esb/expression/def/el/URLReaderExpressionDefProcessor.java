package com.bradetec.esb.expression.def.el;

import com.bradetec.esb.expression.def.ExpressionType;
import com.bradetec.esb.expression.def.PathExpressionDef;

/**
 * Processes the content of URLs: ${xq:readURL('url')} and the other xq:readURL functions.
 */
public class URLReaderExpressionDefProcessor extends PathExpressionDefProcessor
{
    public URLReaderExpressionDefProcessor()
    {
    }

    /**
     * @param inner the expression without its ${ and }
     */
    public URLReaderExpressionDefProcessor(String inner)
    {
        super(inner, new PathExpressionDef(ExpressionType.URL, ""));
    }
}
