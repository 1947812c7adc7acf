/*
 * Parses the text after "esbdl." into an EsbdlExpressionDef and renders such a def back into EL
 * text. getExpressionDef records the R-value flag and then has IndexConstructProcessor walk the
 * remaining text. That walk calls back setSource, setIndex and setEmbeddedExpression on this
 * object. setSource selects input, output or fault, or marks a collection. Later index and
 * embedded-expression callbacks store the name under the selected kind. Only the one-argument
 * constructor creates the def, so parsing needs an instance built with it.
 */
package com.bradetec.esb.expression.def.el;

import com.bradetec.esb.expression.ExpressionException;
import com.bradetec.esb.expression.def.EsbdlExpressionDef;
import com.bradetec.esb.expression.def.ExpressionDef;
import com.bradetec.esb.expression.def.ExpressionDefProcessor;

/**
 * Processes the ESBDL scheme
 * 
 */
public class EsbdlExpressionDefProcessor extends ExpressionDefProcessorBase implements ExpressionDefProcessor, IndexConstructProcessor.Callback
{
    private EsbdlExpressionDef m_expressionDef;

    /**
     * 0 means input, 1 output and 2 fault. It starts at 0, so names go to input until setSource
     * says otherwise.
     */
    private int m_paramType;

    public EsbdlExpressionDefProcessor()
    {
    }

    public EsbdlExpressionDefProcessor(String remaining)
    {
        super(remaining);
        
        m_expressionDef = new EsbdlExpressionDef();
    }

    public ExpressionDef getExpressionDef(String strExpression, boolean isRValue)
    {        
        // The def is created once per instance, so calling this again writes into the same object.
        m_expressionDef.setRValue(isRValue);
        IndexConstructProcessor.processIndexConstruct(m_remaining, this);
        return m_expressionDef;
    }
    
    /**
     * Returns a string representation suitable for using with the EL Expression Evaluator (with embedded quotes). 
     */
    public String getStringRepresentation(ExpressionDef expressionDef) {
        assert ( expressionDef instanceof EsbdlExpressionDef );
        
        EsbdlExpressionDef esbdlExpression = (EsbdlExpressionDef) expressionDef;
        
        StringBuilder sbuf = new StringBuilder();
        sbuf.append("${esbdl."); 
        
        // Append param type          
        if ( isDefined(esbdlExpression.getInputParamName()) ) {
            sbuf.append("input['").append(getString(esbdlExpression.getInputParamName()));
        }
        else if ( isDefined(esbdlExpression.getOutputParamName()) ) {
            sbuf.append("output['").append(getString(esbdlExpression.getOutputParamName()));
        }
        else if ( isDefined(esbdlExpression.getFaultParamName()) ) {
            sbuf.append("fault['").append(getString(esbdlExpression.getFaultParamName()));
        }
        else {
            throw new ExpressionException ("Required information has not been populated to generate a valid esbdl expression");
        }       

        // Append postfix
        if ( expressionDef.isRValue() ) 
        {
            if ( esbdlExpression.isCollection() ) {
                sbuf.append("'].append}");
            }
            else {
                sbuf.append("']}");
            }
        }
        else 
        {
            if ( esbdlExpression.isCollection() ) {
                sbuf.append("'].each}");
            }
            else {
                sbuf.append("'].value}");
            }
        }
            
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
        if (m_paramType == 0)
        {
            m_expressionDef.setInputParamName(getExpressionObjOrStr(indexName));
        }
        else if (m_paramType == 1)
        {
            m_expressionDef.setOutputParamName(getExpressionObjOrStr(indexName));
        }
        else if (m_paramType == 2)
        {
            m_expressionDef.setFaultParamName(getExpressionObjOrStr(indexName));
        }
    }

    public void setSource(String source)
    {
        if ("input".equals(source))
        {
            m_paramType = 0;
        }
        else if ("output".equals(source))
        {
            m_paramType = 1;
        }
        else if ("fault".equals(source))
        {
            m_paramType = 2;
        }
        else if ( source.endsWith(".each") )
        {
            m_expressionDef.setCollectionType(true);
        }
        else if ( source.endsWith(".append") )
        {
            m_expressionDef.setCollectionType(true);
        }

    }

    public void setFunction(String function)
    {
        // Not used by this processor
    }

    public void setEmbeddedExpression(String expression)
    {
        // Wraps the embedded text back in "${...}" and parses it through the shared factory as an
        // L-value, so "esbp.x" becomes "${esbp.x}". The resulting def is stored as the name for
        // the currently selected kind.
        String fullExpression = "${" + expression + "}";
        ExpressionDef expressionDef = s_expressionDefProcessorFactory.getExpressionDefProcessor(fullExpression).getExpressionDef(fullExpression,false);
        
        if (m_paramType == 0)
        {
            m_expressionDef.setInputParamName(expressionDef);
        }
        else if (m_paramType == 1)
        {
            m_expressionDef.setOutputParamName(expressionDef);
        }
        else if (m_paramType == 2)
        {
            m_expressionDef.setFaultParamName(expressionDef);
        }
    }

}
