package com.bradetec.esb.expression.def;

/**
 * The schemes of expressions.
 */
public enum ExpressionType
{
    XQMSG, ESBDL, ESBP, MAPCTX, PROPS, URL, SYSTEM, CONTAINER, RUNACTION, STRCONCAT, CUSTOM, UNSUPPORTED
}
