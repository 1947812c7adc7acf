package com.bradetec.esb.expression.def.el;

import com.bradetec.esb.expression.def.XQMsgExpressionDef;

/**
 * Processes messages: ${esbmsg.headers['h']}, ${esbmsg.parts[0].content}, and the same on the
 * step messages esbpStepInMsg and esbpStepOutMsg.
 */
public class XQMsgExpressionDefProcessor extends PathExpressionDefProcessor
{
    public XQMsgExpressionDefProcessor()
    {
    }

    /**
     * @param remaining the text after the scheme's dot
     */
    public XQMsgExpressionDefProcessor(String scheme, String remaining)
    {
        super(remaining, new XQMsgExpressionDef(scheme));
    }

    /**
     * @return whether the scheme names a message
     */
    public static boolean matchesPrefix(String scheme)
    {
        return "esbmsg".equals(scheme) || "esbpStepInMsg".equals(scheme) || "esbpStepOutMsg".equals(scheme);
    }
}
