/*
 * Resolves a JavaScript rule from service parameters by first translating a rule-info XML element
 * into script through RulesSpec and, when that gives nothing, falling back to a raw rule-file
 * parameter. Subclasses supply only how a named parameter object is fetched.
 */
package com.bradetec.xq.service.common;

import com.bradetec.xq.XQParameters;

import java.io.IOException;

import org.w3c.dom.Element;

/**
 * Utility class for setting and retrieving a formatted JavaScript rule
 * from the service parameters.
 */
public abstract class AbstractJavaScriptRule implements IJavaScriptRule
{ 
    public String getRule(XQParameters params)
    {
        String ruleFile = null;
        RulesSpec ruleSpec = null;
        Element ruleInfoNode = (Element)getParameterObject(params, ServiceConstants.RULEINFO, 2);
        if (ruleInfoNode != null)
        {
            ruleSpec = new RulesSpec(ruleInfoNode);
            try
            {
            	if ( ruleSpec != null)
            	{
            		ruleFile = ruleSpec.toJavaScript();	
            	}
            }
            catch (IOException e)
            {
                // A failed translation is treated like an absent spec, so the rule-file fallback
                // below still gets its chance.
                ruleFile = null;
            }
        }

        // Fall back to the plain rule file parameter
        if (ruleFile == null)
        {
            Object file = getParameterObject(params, ServiceConstants.RULEFILE, 1);
            if (file != null)
            {
                // A byte[] value is decoded with the platform default charset; any other
                // non-String type causes a ClassCastException.
                ruleFile = (file instanceof String) ? 
                            (String)file : 
                            new String((byte[])file);
            }
        }

        // Null when neither parameter yields a rule.
        return ruleFile;
    }

    protected abstract Object getParameterObject(XQParameters params,
                                       String paramName,
                                       int paramType);
}
