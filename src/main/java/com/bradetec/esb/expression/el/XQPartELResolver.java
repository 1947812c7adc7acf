package com.bradetec.esb.expression.el;

import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQPart;

import javax.el.ELContext;
import javax.el.ELException;

/**
 * Reads and writes the content of a message part, as in ${esbmsg.parts[0].content}. Other
 * properties of a part, such as its header, are left to the bean resolver.
 */
public class XQPartELResolver extends BaseELResolver
{
    @Override
    public Object getValue(ELContext context, Object base, Object property)
    {
        if (isResolvable(context, base, property))
        {
            try
            {
                Object result = ((XQPart) base).getContent();
                context.setPropertyResolved(true);
                return result;
            }
            catch (XQMessageException excp)
            {
                throw new ELException("Failed to get part content", excp);
            }
        }
        return null;
    }

    /**
     * Replaces the content and keeps the content type.
     * <br>
     * {@inheritDoc}
     */
    @Override
    public void setValue(ELContext context, Object base, Object property, Object value)
    {
        if (isResolvable(context, base, property))
        {
            try
            {
                XQPart part = (XQPart) base;
                part.setContent(value, part.getContentType());
                context.setPropertyResolved(true);
            }
            catch (XQMessageException excp)
            {
                throw new ELException("Failed to set part content", excp);
            }
        }
    }

    @Override
    protected boolean isResolvable(Object base)
    {
        return base instanceof XQPart;
    }

    @Override
    protected boolean isResolvable(ELContext context, Object base, Object property)
    {
        return isResolvable(base) && "content".equals(property);
    }
}
