/*
 * Wraps a '#'-prefixed expression string in a CustomExpressionDef when the processor is built, and
 * gives back that same object from getExpressionDef. getStringRepresentation turns a def back into
 * text. It returns the stored string trimmed when it still has the #{...} shape, and throws
 * ExpressionException otherwise.
 */
package com.bradetec.esb.expression.def.el;

import com.bradetec.esb.expression.ExpressionException;
import com.bradetec.esb.expression.def.CustomExpressionDef;
import com.bradetec.esb.expression.def.ExpressionDef;
import com.bradetec.esb.expression.def.ExpressionDefProcessor;

/**
 * 
 * Processes expressions with prefix #
 * 
 */
public class CustomExpressionDefProcessor implements ExpressionDefProcessor
{
    private CustomExpressionDef m_expressionDef;

    public CustomExpressionDefProcessor()
    {
    }

    public CustomExpressionDefProcessor(String expression)
    {
        m_expressionDef = new CustomExpressionDef(expression);
    }
    
    /**
     * Both arguments are ignored and the def built by the one-argument constructor is returned, so
     * an instance made with the no-argument constructor returns null here.
     */
    public ExpressionDef getExpressionDef(String strExpression, boolean isRValue)
    {
        return m_expressionDef;
    }
    
    /**
     * Returns the actual expression string stripped of any whitespace. 
     */
    public String getStringRepresentation(ExpressionDef expressionDef) {
        assert ( expressionDef instanceof CustomExpressionDef );
        
        CustomExpressionDef customExpression = (CustomExpressionDef) expressionDef;
        
        // If Expression string, strip whitespace and return
        String customExpressionString = customExpression.getExpressionString();
        if ( customExpressionString != null ) {
            String trimmedStr = customExpressionString.trim();
            // For example, "  #{a}  " trims to "#{a}" (length 4) and is returned, while "#{}" has
            // length 3 and falls through to the exception, as does a null string.
            if (  (trimmedStr.length() > 3 )                    
                    && ( trimmedStr.charAt(1) == '{' )
                    && ( trimmedStr.charAt(trimmedStr.length() - 1) == '}' )
                    && ( trimmedStr.charAt(0) == '#' )
                ) {
                return trimmedStr;
                }               
        }
        
        throw new ExpressionException ("The expression is not a valid EL expression"); 
    }
}
