package com.bradetec.esb.expression.def;

/**
 * ${esbmsg.headers['h']}, ${esbmsg.parts[0].content} and the like, also on the step messages
 * esbpStepInMsg and esbpStepOutMsg.
 */
public class XQMsgExpressionDef extends PathExpressionDef
{
    /**
     * @param scheme esbmsg, esbpStepInMsg or esbpStepOutMsg
     */
    public XQMsgExpressionDef(String scheme)
    {
        super(ExpressionType.XQMSG, scheme + ".");
    }
}
