package com.bradetec.esb.itinerary.mapping;

import com.bradetec.esb.expression.ExpressionContext;
import com.bradetec.esb.expression.model.XQMessageBulkOperation;
import com.bradetec.esb.process.mapping.MappingAction;

/**
 * This is a mapping custom mapping action that is meant to delete the xqmessage
 * as a whole
 *
 */
public class XQMsgBulkOperationAction implements MappingAction
{
	private boolean m_isDelete;

	public XQMsgBulkOperationAction(boolean isDelete)
	{
		m_isDelete = isDelete;
	}

	public boolean isDelete()
	{
		return m_isDelete;
	}

	/**
	 * This method does nothing more than store the action delete into the XQMessageBulkOperation
	 * 
	 * @param content The source data, the data that this
	 * 					action was invoked on.
	 * @param resource the resources the action may require; not used.
	 * @param exprCtx the expression context
	 * @return the data as passed in
	 */
	public Object doAction(Object content, String resource[], ExpressionContext exprCtx)
	{
		// Only marks the operation for delete. With isDelete false or any other content, nothing
		// changes, and the same object is returned either way.
		if (content instanceof XQMessageBulkOperation && m_isDelete) {
			((XQMessageBulkOperation)content).setAction(XQMessageBulkOperation.Action.DELETE);
		}
		return content;
	}

	public String toString()
	{
		return "XQMessageBulk";
	}

}
