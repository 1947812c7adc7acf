/*
 * Builds an EL string under esbmsg that addresses either a header by name or the content of a
 * message part, by content ID or by index. Setters store the choices, the build methods read them,
 * and reset returns every field to its unset value. A header name takes precedence over any part
 * selection, and a part content ID takes precedence over a part index.
 */
package com.bradetec.esb.expression.el.builder;

import com.bradetec.esb.expression.ExpressionBuilder;
import com.bradetec.esb.expression.ExpressionException;

public class XQMsgExpressionBuilder extends ExpressionBuilderBase implements ExpressionBuilder
{
	private String m_headerName;
	private String m_partContentID;
	private String m_rValuePartContentType;
	/**
	 * -1 marks the index as unset; building treats any value of 0 or more as a selection.
	 */
	private int m_partIndex = -1;
	
	public void setHeaderName(String headerName)
	{
		m_headerName = headerName;
	}
	
	public void setPartName(String partName)
	{
		m_partContentID = partName;
	}
	
	public void setPartIndex(int partIndex)
	{
		this.m_partIndex = partIndex;
	}
	
	public void setRValuePartContentType(String contentType)
	{
		m_rValuePartContentType = contentType;
	}
	
	/* (non-Javadoc)
	 * @see com.bradetec.esb.expression.ExpressionBuilder#buildLValueExpressionString()
	 */
	public String buildLValueExpressionString()
	{
		StringBuilder sbuf = new StringBuilder();
		sbuf.append("${esbmsg.");
		if(isDefined(m_headerName))
		{
			sbuf.append("headers['");
			sbuf.append(m_headerName);
			sbuf.append("']");
		}
		else if(isDefined(m_partContentID) || (m_partIndex >= 0))
		{

			sbuf.append("parts[");
			if (isDefined(m_partContentID))
			{
				sbuf.append("'");
				sbuf.append(m_partContentID);
				sbuf.append("'");
			}
			else
			{
				sbuf.append(m_partIndex);
			}
			sbuf.append("].content");
		}
		else
		{
			throw new ExpressionException("Required information has not been populated to generate a valid XQMessage expression");
		}
		
		sbuf.append("}");
		return sbuf.toString();
	}

	/* (non-Javadoc)
	 * @see com.bradetec.esb.expression.ExpressionBuilder#buildRValueExpressionString()
	 */
	public String buildRValueExpressionString()
	{
		// same as LValue
		return buildLValueExpressionString();
	}

	/* (non-Javadoc)
	 * @see com.bradetec.esb.expression.ExpressionBuilder#reset()
	 */
	public void reset()
	{
		m_headerName = null;
		m_partContentID = null;
		m_partIndex = -1;
		m_rValuePartContentType = null;
	}	
}
