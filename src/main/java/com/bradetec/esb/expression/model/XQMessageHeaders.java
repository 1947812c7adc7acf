package com.bradetec.esb.expression.model;

import com.bradetec.esb.expression.el.ExpressionActionExecutor;
import com.bradetec.esb.process.mapping.MappingContext;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;

import javax.el.ELContext;

/**
 * EL Object model for XQ headers property.
 * Handles reads and writes for a given xq message header.
 *
 */
public final class XQMessageHeaders
{
	private boolean isBulkOperation;
	
	public XQMessageHeaders()
	{
		this(false);
	}
	
    public XQMessageHeaders(boolean isBulkOperation)
    {
		this.isBulkOperation = isBulkOperation;
	}

	public Object get(XQMessage msg, String name) throws XQMessageException
    {
    	// Plain reads return the header value itself. Bulk reads return an XQMessageBulkOperation
    	// instead.
    	if(!isBulkOperation)
		{
			return msg.getHeaderValue(name);
		}
		else
		{
			// user employee{*}
			ELContext ec = ExpressionActionExecutor.getThreadLocalELContext();
			MappingContext mapCtx = (MappingContext) ec.getContext(MappingContext.class);
			if(mapCtx == null)
			{
				// anyway return it so it wont cause exception
				return new XQMessageBulkOperation(msg, name, true);
			}
			else
			{
				// One XQMessageBulkOperation is cached per mapping context under its class, which
				// XQMessageParts uses too. A bulk read of another message, name or kind replaces it.
				XQMessageBulkOperation bop = (XQMessageBulkOperation) mapCtx.getObject(XQMessageBulkOperation.class, false);
				if(bop == null || !bop.selects(msg, name, true))
				{
					bop = new XQMessageBulkOperation(msg, name, true);
					mapCtx.addObject(XQMessageBulkOperation.class, bop);
				}
				return bop;
			}
			
		}
    }

    public void put(XQMessage msg, String name, Object value) throws XQMessageException
    {
		// bulk operation does not make sense here since bulk operation IS a read
		msg.setHeaderValue(name, value);
    }
}
