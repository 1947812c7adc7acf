/*
 * Checks the expression strings the three builders produce from the names set on them, and that
 * building with nothing set fails. Each builder is configured through its setters and then asked
 * for an lvalue or rvalue string, and the second test clears a configured builder with reset
 * before building.
 */
package com.bradetec.esb.expression.el.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.bradetec.esb.expression.ExpressionBuilder;
import com.bradetec.esb.expression.ExpressionException;

import org.junit.Test;

/**
 * The expression strings of the three builders.
 */
public class ExpressionBuilderTest
{
    @Test
    public void buildsEachScheme()
    {
        EsbdlExpressionBuilder esbdl = new EsbdlExpressionBuilder();
        esbdl.setOutputParamName("o");
        assertEquals("${esbdl.output['o']}", esbdl.buildRValueExpressionString());
        esbdl.setInputParamName("i");
        assertEquals("${esbdl.input['i']}", esbdl.buildLValueExpressionString());

        EsbpExpressionBuilder esbp = new EsbpExpressionBuilder();
        esbp.setAttributeName("name");
        assertEquals("${esbp.name}", esbp.buildLValueExpressionString());
        esbp.setInflightPropertyName("p");
        assertEquals("${esbp.inflightProperties.p}", esbp.buildRValueExpressionString());

        XQMsgExpressionBuilder msg = new XQMsgExpressionBuilder();
        msg.setPartIndex(2);
        assertEquals("${esbmsg.parts[2].content}", msg.buildLValueExpressionString());
        // With part index 2 already set, setting a part name switches the expression to the quoted
        // name form, so the later setter decides which form is built.
        msg.setPartName("x");
        assertEquals("${esbmsg.parts['x'].content}", msg.buildLValueExpressionString());
        msg.setHeaderName("h");
        assertEquals("${esbmsg.headers['h']}", msg.buildRValueExpressionString());
    }

    @Test
    public void failsWhenNothingIsSet()
    {
        XQMsgExpressionBuilder msg = new XQMsgExpressionBuilder();
        msg.setHeaderName("h");
        // reset drops the header name set just above, so this builder counts as having nothing
        // set.
        msg.reset();
        for (ExpressionBuilder builder : new ExpressionBuilder[] { new EsbdlExpressionBuilder(), new EsbpExpressionBuilder(), msg })
        {
            try
            {
                builder.buildLValueExpressionString();
                // fail throws an AssertionError, not an ExpressionException, so the catch below
                // cannot swallow it.
                fail(builder + " has nothing set");
            }
            catch (ExpressionException expected)
            {
            }
        }
    }
}
