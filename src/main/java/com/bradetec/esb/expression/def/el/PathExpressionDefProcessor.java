package com.bradetec.esb.expression.def.el;

import com.bradetec.esb.expression.def.ExpressionDef;
import com.bradetec.esb.expression.def.ExpressionDefProcessor;
import com.bradetec.esb.expression.def.PathExpressionDef;

/**
 * Parses and renders the expressions of the form prefix source [index] suffix
 * (see PathExpressionDef).
 */
public class PathExpressionDefProcessor extends ExpressionDefProcessorBase implements ExpressionDefProcessor, IndexConstructProcessor.Callback
{
    /**
     * Null when built with no arguments: such a processor only renders.
     */
    private final PathExpressionDef m_expressionDef;

    PathExpressionDefProcessor()
    {
        m_expressionDef = null;
    }

    PathExpressionDefProcessor(String remaining, PathExpressionDef expressionDef)
    {
        super(remaining);
        m_expressionDef = expressionDef;
    }

    public ExpressionDef getExpressionDef(String strExpression, boolean isRValue)
    {
        m_expressionDef.setRValue(isRValue);
        IndexConstructProcessor.processIndexConstruct(m_remaining, this);
        return m_expressionDef;
    }

    public String getStringRepresentation(ExpressionDef expressionDef)
    {
        PathExpressionDef def = (PathExpressionDef) expressionDef;
        StringBuilder sbuf = new StringBuilder("${").append(def.getPrefix()).append(def.getSource());
        Object index = def.getIndex();
        if (index instanceof Integer)
        {
            sbuf.append('[').append(index).append(']');
        }
        else if (index != null)
        {
            sbuf.append("['").append(getString(index)).append("']");
        }
        return sbuf.append(def.getSuffix()).append('}').toString();
    }

    public void setIndex(int index)
    {
        m_expressionDef.setIndex(index);
    }

    public void setIndex(String indexName)
    {
        m_expressionDef.setIndex(getExpressionObjOrStr(indexName));
    }

    /**
     * Text before the index is the source, text after it the suffix.
     */
    public void setSource(String source)
    {
        if (m_expressionDef.getIndex() == null)
        {
            m_expressionDef.setSource(source);
        }
        else
        {
            m_expressionDef.setSuffix(m_expressionDef.getSuffix() + source);
        }
    }

    public void setFunction(String function)
    {
        m_expressionDef.setSource(function);
    }

    public void setEmbeddedExpression(String expression)
    {
        ExpressionDef expressionDef = parseAsExpressionDef(expression);
        m_expressionDef.setIndex((expressionDef != null) ? expressionDef : expression);
    }
}
