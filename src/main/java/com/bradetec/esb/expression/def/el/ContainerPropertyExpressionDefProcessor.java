package com.bradetec.esb.expression.def.el;

import com.bradetec.esb.expression.def.ContainerPropertyExpressionDef;
import com.bradetec.esb.expression.def.ExpressionDef;
import com.bradetec.esb.expression.def.ExpressionDefProcessor;
import com.bradetec.esb.expression.def.UnsupportedExpressionDef;

/**
 * Processes expressions with scheme of container
 * ie. ${container['<property name>']}
 * 
 */
public class ContainerPropertyExpressionDefProcessor extends ExpressionDefProcessorBase implements ExpressionDefProcessor, IndexConstructProcessor.Callback
{
    /**
     * Stays null when built with the no-arg constructor, so such an instance can only serve
     * getStringRepresentation.
     */
    private ContainerPropertyExpressionDef m_expressionDef;

    public ContainerPropertyExpressionDefProcessor()
    {
    }

    public ContainerPropertyExpressionDefProcessor(String remaining)
    {
        super(remaining);
        m_expressionDef = new ContainerPropertyExpressionDef();
    }

    public ExpressionDef getExpressionDef(String strExpression, boolean isRValue)
    {
        // A container property can only be a source, so R-value (target) use yields an
        // UnsupportedExpressionDef rather than throwing.
        if (isRValue) {
            return new UnsupportedExpressionDef("Cannot use container deployment properties as R-Value expressions");
        }
        // m_remaining is the text between "${" and "}", e.g. "container['x']". Parsing it calls
        // back setIndex or setEmbeddedExpression, which fill m_expressionDef.
        IndexConstructProcessor.processIndexConstruct(m_remaining, this);
        return m_expressionDef;
    }
    
    /**
     * Returns a string representation suitable for using with the EL Expression Evaluator (with embedded quotes). 
     */
    public String getStringRepresentation(ExpressionDef expressionDef) {
        assert ( expressionDef instanceof ContainerPropertyExpressionDef );
        
        ContainerPropertyExpressionDef containerPropExpression = (ContainerPropertyExpressionDef) expressionDef;
        
        StringBuilder sbuf = new StringBuilder();
        // For a property name x this gives ${container['x']}.
        sbuf.append("${container['").append(getString(containerPropExpression.getPropertyName())).append("']}");            

        return sbuf.toString();
    }

    /**
     * Callback that sets the index for the expression def
     * 
     * @param index
     */
    public void setIndex(int index)
    {

    }

    /**
     * Callback that sets the index for the expression def
     * 
     * @param indexName
     */
    public void setIndex(String indexName)
    {
    	m_expressionDef.setPropertyName(indexName);    	
    }

    public void setEmbeddedExpression(String expression)
    {
        ExpressionDef expressionDef = parseAsExpressionDef(expression);
        
        // Uses the parsed expression when the embedded text parses as one, otherwise the raw text
        // as a literal name.
        m_expressionDef.setPropertyName( (expressionDef != null) ? expressionDef : expression);
        
    }

    
    public void setSource(String source)
    {
    	// Do nothing 
    }

    public void setFunction(String function)
    {
    	// Do nothing 
    }

}
