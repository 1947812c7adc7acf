package com.bradetec.esb.expression.def;

/**
 * ${esbp.inflightProperties.p}, ${esbp.name} and the like: the process context.
 */
public class EsbpExpressionDef extends PathExpressionDef
{
    public EsbpExpressionDef()
    {
        super(ExpressionType.ESBP, "esbp.");
    }
}
