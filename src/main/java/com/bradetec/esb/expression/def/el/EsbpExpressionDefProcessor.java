package com.bradetec.esb.expression.def.el;

import com.bradetec.esb.expression.def.EsbpExpressionDef;

/**
 * Processes the process context: ${esbp.inflightProperties.p}, ${esbp.name},
 * ${esbp.selectInflightProperties['a.*'].each}.
 */
public class EsbpExpressionDefProcessor extends PathExpressionDefProcessor
{
    public EsbpExpressionDefProcessor()
    {
    }

    /**
     * @param remaining the text after "esbp."
     */
    public EsbpExpressionDefProcessor(String remaining)
    {
        super(remaining, new EsbpExpressionDef());
    }
}
