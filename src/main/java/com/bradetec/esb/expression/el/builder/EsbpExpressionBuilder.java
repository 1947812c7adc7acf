/*
 * Builds an EL string under esbp that names either an inflight property or a plain attribute.
 * Setters store the names, the build methods read them, and reset clears both. An inflight
 * property name wins over an attribute name when both are set.
 */
package com.bradetec.esb.expression.el.builder;

import com.bradetec.esb.expression.ExpressionBuilder;
import com.bradetec.esb.expression.ExpressionException;

public class EsbpExpressionBuilder extends ExpressionBuilderBase implements ExpressionBuilder
{
	private String m_inflightPropName;
	private String m_attributeName;
	
	public void setInflightPropertyName(String propName)
	{
		m_inflightPropName = propName;
	}
	
	public void setAttributeName(String attrName)
	{
		m_attributeName = attrName;
	}
	
	/* (non-Javadoc)
	 * @see com.bradetec.esb.expression.ExpressionBuilder#buildLValueExpressionString()
	 */
	public String buildLValueExpressionString()
	{
		StringBuilder sbuf = new StringBuilder();
		sbuf.append("${esbp.");
		// Example: inflight name "x" gives ${esbp.inflightProperties.x}, and with only attribute
		// "y" set the result is ${esbp.y}.
		if(isDefined(m_inflightPropName))
		{
			sbuf.append("inflightProperties.");
			sbuf.append(m_inflightPropName);
		}
		else if(isDefined(m_attributeName))
		{
			sbuf.append(m_attributeName);
		}
		else
		{
			// Reached when both names are null, empty or whitespace only.
			throw new ExpressionException("Required information has not been populated to generate a valid ESBP expression");
		}
		sbuf.append("}");
		return sbuf.toString();
	}

	/* (non-Javadoc)
	 * @see com.bradetec.esb.expression.ExpressionBuilder#buildRValueExpressionString()
	 */
	public String buildRValueExpressionString()
	{
		// same as the L value 
		return buildLValueExpressionString();
	}

	/* (non-Javadoc)
	 * @see com.bradetec.esb.expression.ExpressionBuilder#reset()
	 */
	public void reset()
	{
		m_inflightPropName = null;
		m_attributeName = null;
	}
}
