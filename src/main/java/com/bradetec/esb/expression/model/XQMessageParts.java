package com.bradetec.esb.expression.model;

import com.bradetec.esb.expression.el.ExpressionActionExecutor;
import com.bradetec.esb.process.mapping.MappingContext;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQPart;

import javax.el.ELContext;

/**
 * EL Object model for XQ parts property.
 * Handles various operations on the message parts during [sub]map op.
 *
 */
public final class XQMessageParts
{
	private boolean isBulkOperation;
	
	public XQMessageParts()
	{
		this(false);
	}

	public XQMessageParts(boolean isBulkOperation)
	{
		this.isBulkOperation = isBulkOperation;
	}

	public Object get(XQMessage msg, String contentId) throws XQMessageException
	{
		// Bulk reads return an XQMessageBulkOperation, built with false where XQMessageHeaders
		// passes true.
		if(!isBulkOperation)
		{
			return msg.getPart(contentId);
		}
		else
		{
			// user employee{*}
			ELContext ec = ExpressionActionExecutor.getThreadLocalELContext();
			MappingContext mapCtx = (MappingContext) ec.getContext(MappingContext.class);
			if(mapCtx == null)
			{
				// anyway return it so it wont cause exception
				return new XQMessageBulkOperation(msg, contentId, false);
			}
			else
			{
				// The cache key is shared with XQMessageHeaders; a cached operation on other
				// headers or parts is replaced.
				XQMessageBulkOperation bop = (XQMessageBulkOperation) mapCtx.getObject(XQMessageBulkOperation.class, false);
				if(bop == null || !bop.selects(msg, contentId, false))
				{
					bop = new XQMessageBulkOperation(msg, contentId, false);
					mapCtx.addObject(XQMessageBulkOperation.class, bop);
				}
				return bop;
			}
			
		}
	}

	public void put(XQMessage msg, String contentId, XQPart part) throws XQMessageException
	{
		// look for part in xq msg, if found, clone it before assigning
		for (int i = 0; i < msg.getPartCount(); i++)
		{
			if (part == msg.getPart(i))
			{
				part = (XQPart) part.clone();
				break;
			}
		}
		// When the part was not found in the message, this changes the caller's own object.
		part.setContentId(contentId);
		msg.addPart(part);
	}

	public XQPart get(XQMessage msg, int index) throws XQMessageException
	{
	    return msg.getPart(index);
	}

	public void add(XQMessage msg, int index, XQPart part) throws XQMessageException
	{
		msg.addPartAt(part, index);
	}

	public void add(XQMessage msg, XQPart part) throws XQMessageException
	{
		msg.addPart(part);
	}
	
	/**
	 * Utility method for accessing a part of an XQMessage.
	 * @param msg the message
	 * @param contentID the contentID of the desired part
	 * @return the contents of the "contentID'd" message Part, or null if there is no part with such a content ID
	 */
	public static final Object getPartContentOrNull(XQMessage msg, String contentID)
	{
		Object result = null;
		// Any Throwable is swallowed, so null means the part is missing, its content is null, or
		// the lookup failed.
		try {
			// assume "message" here has number of parts (obviously, MUST be at least one)
			if (msg.doesPartExist(contentID))
			{
				XQPart part = msg.getPart(contentID);
				if (part != null)
				{
					result = part.getContent();
				}
		    }
		} catch (Throwable e) {
			// we could log here but is that what they want?  The idea is that unless the part
			// has the right content, we can't do anything
		}
		return result;
	}

	/**
	 * Utility method for accessing a part of an XQMessage.
	 * @param msg the message
	 * @param partIndex the index of the desired part
	 * @return the contents of the part at the given index, or null if there is no part with such an index
	 */
	public static final Object getPartContentByIndexOrNull(XQMessage msg, int partIndex)
	{
		Object result = null;
		try
		{
			// assume "message" here has number of parts (obviously, MUST be at least one)
			if (partIndex >= 0 && partIndex <= (msg.getPartCount() - 1))
			{
				XQPart part = msg.getPart(partIndex);
				if (part != null)
				{
					result = part.getContent();
				}
			}
		}
		catch (Throwable e)
		{
			// we could log here but is that what they want?  The idea is that unless the part
			// has the right content, we can't do anything
		}
		return result;
	}
	
	public static final XQPartProperties newXMLElement(String parentElementXpath, String newElemName, boolean removeChildElems)
	{
		return new XQPartProperties(parentElementXpath, newElemName, removeChildElems);
	}

	public static final XQPartProperties newXMLAttribute(String parentElementXpath, String attributeName)
	{
		// The four-argument constructor takes attributeName third, so contentType stays null.
		// Index -1 marks no index.
		return new XQPartProperties(-1, null, attributeName, parentElementXpath);
	}
	
	public static final XQPartProperties newPart(String contentId, String contentType)
	{
		return new XQPartProperties(contentId, contentType);
	}
	
	public static final XQPartProperties newPartAt(int index, String contentId, String contentType)
	{
		return new XQPartProperties(index, contentId, contentType);
	}
	
	/**
	 * Immutable holder for part or XML-node creation settings. Fields a factory does not use are
	 * null, index is -1 and removeChildElems is false.
	 */
	public static final class XQPartProperties
	{
		public final String contentType;
		public final String contentId;
		public final int index;
		
		public final String newElemName;
		
		public final String targetElementXPath;
		public final String attributeName;

		public final boolean removeChildElems;
		
		public XQPartProperties(final String contentId, final String contentType) {
			this(-1, contentId, contentType, null, null, null, false);
		}

		public XQPartProperties(final int index, final String contentId, final String contentType) {
			this(index, contentId, contentType, null, null, null, false);
		}

		public XQPartProperties(final int index, final String contentId, final String attributeName, final String targetElementXPath) {
			this(index, contentId, null, attributeName, targetElementXPath, null, false);
		}

		public XQPartProperties(final int index,
					final String contentId, final String contentType,
					final String attributeName,
					final String targetElementXPath,
					final String newElemName,
					final boolean removeChildElems) {
			this.index = index;
			this.contentId = contentId;
			this.contentType = contentType;
			this.attributeName = attributeName;
			this.targetElementXPath = targetElementXPath;
			this.newElemName = newElemName;
			this.removeChildElems = removeChildElems;
		}
		
		public XQPartProperties(final String targetElementXPath, String newElemName, boolean removeChildElems)
		{
			this(-1, null, null, null, targetElementXPath, newElemName, removeChildElems);
		}
		
		public final boolean hasIndex()
		{
			// Any negative index counts as no index.
			return index > -1;
		}
		
		public String toString() {
			// Index 2 with id "a" gives "part[2, a]". Without an index it gives "part[a]", and a
			// null id prints as "null".
			return "part[" +
                        (hasIndex() ? index + ", " : "") +
                        contentId + "]";
		}

		public boolean isContentIDDefined()
		{
			// Whitespace-only ids count as undefined, matching isDefined in the expression
			// builders.
			return contentId != null && contentId.trim().length() > 0 ;
		}

	}
	

}
