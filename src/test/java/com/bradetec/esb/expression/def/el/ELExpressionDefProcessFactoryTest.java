/*
 * Checks that the EL definition factory picks the processor for each expression scheme, parses an
 * expression into a typed definition and renders the same text back. It also checks that unknown
 * schemes, plain text and unclosed brackets are rejected. The parse and render helpers look up a
 * processor once by the expression string and once by the parsed definition, so every round trip
 * exercises both lookups.
 */
package com.bradetec.esb.expression.def.el;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bradetec.esb.expression.ExpressionException;
import com.bradetec.esb.expression.def.EsbdlExpressionDef;
import com.bradetec.esb.expression.def.ExpressionDef;
import com.bradetec.esb.expression.def.ExpressionType;
import com.bradetec.esb.expression.def.PathExpressionDef;
import com.bradetec.esb.expression.def.XQMsgExpressionDef;

import org.junit.Test;

/**
 * Expressions of each scheme parsed into their definitions and rendered back.
 */
public class ELExpressionDefProcessFactoryTest
{
    private final ELExpressionDefProcessFactory m_factory = new ELExpressionDefProcessFactory();

    private ExpressionDef parse(String expression, boolean isRValue)
    {
        return m_factory.getExpressionDefProcessor(expression).getExpressionDef(expression, isRValue);
    }

    private String render(ExpressionDef def)
    {
        return m_factory.getExpressionDefProcessor(def).getStringRepresentation(def);
    }

    @Test
    public void parsesEachSchemeAndRendersItBack()
    {
        Object[][] cases = {
            { "${esbmsg.headers['h']}", ExpressionType.XQMSG },
            { "${esbpStepOutMsg.parts[2].content}", ExpressionType.XQMSG },
            { "${esbdl.input['${esbmsg.headers['h']}'].each}", ExpressionType.ESBDL },
            { "${esbp.selectInflightProperties['order.*'].each}", ExpressionType.ESBP },
            { "${mapctx.sourceCursorIndex}", ExpressionType.MAPCTX },
            { "${xq:getProperties('file:///a.properties')['k']}", ExpressionType.PROPS },
            { "${xq:runAction(esbmsg.parts[0].content, 'XSLT', 'file:///x.xsl')}", ExpressionType.RUNACTION },
            { "${xq:readURLDynamic('file:///a.txt')}", ExpressionType.URL },
            { "${system['user.home']}", ExpressionType.SYSTEM },
            { "${container['region']}", ExpressionType.CONTAINER },
            { "${xq:strConcat('a', esbmsg.headers['h'], 'b')}", ExpressionType.STRCONCAT },
            { " #{esbmsg.headers['h']} ", ExpressionType.CUSTOM },
        };
        for (Object[] c : cases)
        {
            ExpressionDef def = parse((String) c[0], false);
            assertEquals((String) c[0], c[1], def.getType());
            // The expected text is trimmed because the CUSTOM case " #{...} " carries surrounding
            // spaces that rendering drops.
            assertEquals(((String) c[0]).trim(), render(def));
        }

        EsbdlExpressionDef esbdl = (EsbdlExpressionDef) parse("${esbdl.input['${esbmsg.headers['h']}'].each}", false);
        assertTrue(esbdl.isCollection());
        // The nested expression inside the input name is itself parsed into an XQMSG definition
        // whose index is the header name "h".
        assertEquals("h", ((XQMsgExpressionDef) esbdl.getInputParamName()).getIndex());
        assertEquals("${esbdl.output['b'].append}", render(parse("${esbdl.output['b'].append}", true)));
        // The fault form written without a suffix renders with ".value" added, so rendering does
        // not always reproduce the input.
        assertEquals("${esbdl.fault['f'].value}", render(parse("${esbdl.fault['f']}", false)));
        // A numeric part index is kept as the number 2, not as a name.
        assertEquals(2, ((PathExpressionDef) parse("${esbmsg.parts[2].content}", false)).getIndex());
        assertEquals(ExpressionType.UNSUPPORTED, parse("${container['region']}", true).getType());
    }

    @Test
    public void rejectsWhatIsNoExpression()
    {
        try
        {
            m_factory.getExpressionDefProcessor("${unknown.scheme}");
            fail("unknown scheme");
        }
        catch (ExpressionException expected)
        {
        }
        assertNull(new ELExpressionDefProcessFactory(false).getExpressionDefProcessor("${unknown.scheme}"));
        // "#{a}" counts as an expression by its delimiters; "plain" has none.
        assertTrue(m_factory.isValidExpression("#{a}"));
        assertFalse(m_factory.isValidExpression("plain"));
        try
        {
            // A header index missing its closing "]" must fail while parsing.
            parse("${esbmsg.headers['h'}", false);
            fail("unclosed bracket");
        }
        catch (ExpressionException expected)
        {
        }
    }
}
