package com.bradetec.esb.itinerary.mapping;

import com.bradetec.esb.expression.ExpressionContext;
import com.bradetec.esb.process.mapping.MappingAction;
import com.bradetec.esb.process.mapping.MappingException;
import com.bradetec.xqimpl.script.XFormUtil;

/**
 *  This is a mapping action that performs
 *  an XSLT transformation on the data.
 * 
 */
public class XsltMappingAction extends BaseMappingAction implements MappingAction 
{	
    /**
     * Performs the action on the specified data.
     * This action performs an XSLT transformation on the
     * String content and produces an output
     * 
     * @param content The source data, the data that this
     * 					action was invoked on.
     * @param xsltURI The URI of the XSLT to use, as the first element.
     * @return the transformed data.
     * @throws MappingException
     */
    public Object doAction(Object content, String[] xsltURI, ExpressionContext exprCtx)
    {
    	// Only the first resource is used as the XSLT URI. A null or empty array throws
    	// MappingException.
    	if (xsltURI != null && xsltURI.length > 0) {
        	if (content instanceof String) {
        		try {
	        	XFormUtil xFormUtil = getXFormUtil(exprCtx);

	            return xFormUtil.computeXSLTfromURI((String)content, xsltURI[0]);
	
        		} catch (MappingException me)
        		{
        			// Rethrown as-is so it is not wrapped twice. Any other Throwable, Errors
        			// included, is wrapped with the URI and the content.
        			throw me;
        		} catch  (Throwable e) {
        			throw new MappingException("Error while performing [" + toString(content, xsltURI[0])+"]", e);
        		}
        	} else {
        		// Non-String content is rejected, null included. The message names the content's
        		// class, or null.
        		throw new MappingException("Cannot perform XSLT action on data that is not a String. Content is of type: " + (content == null ? null : content.getClass()));
        	}
    	} else {
    		throw new MappingException("Cannot perform XSLT action without the XSLT path");
    	}
    }

    private String toString(Object content, String xsltURI)
    {
    	return "Transformation using XSLT `" + xsltURI + "` for " + content;
    }
    
    public String toString()
    {
    	return "XSLT";
    }
}
