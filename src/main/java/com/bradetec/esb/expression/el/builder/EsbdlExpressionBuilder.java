/*
 * Builds an EL string that addresses one named input, output or fault parameter under esbdl. The
 * setters store the names, a build method reads them, and reset clears them so the instance can be
 * reused. Only one name goes into the result, chosen in the order input, output, fault.
 */
package com.bradetec.esb.expression.el.builder;

import com.bradetec.esb.expression.ExpressionBuilder;
import com.bradetec.esb.expression.ExpressionException;

public class EsbdlExpressionBuilder extends ExpressionBuilderBase implements ExpressionBuilder
{
	private String m_inputParamName;
	private String m_outputParamName;
	private String m_faultParamName;
	
	/* (non-Javadoc)
	 * @see com.bradetec.esb.expression.ExpressionBuilder#buildLValueExpressionString()
	 */
	public String buildLValueExpressionString()
	{
		StringBuilder sbuf = new StringBuilder();
		sbuf.append("${esbdl.");
		
		// Example: with input "order" set, the result is ${esbdl.input['order']}. A blank or
		// whitespace-only input name counts as unset, so a set output name would be used instead.
		if(isDefined(m_inputParamName))
		{
			sbuf.append("input['");
			sbuf.append(m_inputParamName);
		}
		else if(isDefined(m_outputParamName))
		{
			sbuf.append("output['");
			sbuf.append(m_outputParamName);
		}
		else if(isDefined(m_faultParamName))
		{
			sbuf.append("fault['");
			sbuf.append(m_faultParamName);
		}
		else
		{
			throw new ExpressionException("Required information has not been populated to generate a valid esbdl expression");
		}
		
		sbuf.append("']}");
		return sbuf.toString();
	}

	/* (non-Javadoc)
	 * @see com.bradetec.esb.expression.ExpressionBuilder#buildRValueExpressionString()
	 */
	public String buildRValueExpressionString()
	{
		// Reads and writes address the same parameter, so both build methods return the same
		// string.
		return buildLValueExpressionString();
	}

	/* (non-Javadoc)
	 * @see com.bradetec.esb.expression.ExpressionBuilder#reset()
	 */
	public void reset()
	{
		m_faultParamName = null;
		m_inputParamName = null;
		m_outputParamName = null;
	}
	
	public void setInputParamName(String paramName)
	{
		m_inputParamName = paramName;
	}
	
	public void setOutputParamName(String paramName)
	{
		m_outputParamName = paramName;
	}
	
	public void setFaultParamName(String paramName)
	{
		m_faultParamName = paramName;
	}
}
