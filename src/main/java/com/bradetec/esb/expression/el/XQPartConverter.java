package com.bradetec.esb.expression.el;

import com.bradetec.xq.XQPart;
import com.bradetec.xqimpl.message.XQMessageImpl;

import org.w3c.dom.Node;

/**
 * Turns a value assigned to a message part into a part.
 */
public class XQPartConverter
{
    /**
     * @param value a part, which is used as it is, or the content of a new part
     * @param type the type to convert to
     * @param contentType the content type of a new part; by default text/xml for a DOM node,
     *        application/octet-stream for bytes, else text/plain
     */
    public XQPart convert(Object value, Class<XQPart> type, String contentType)
    {
        if (value instanceof XQPart)
        {
            return (XQPart) value;
        }
        if (contentType == null)
        {
            contentType = value instanceof Node ? "text/xml" : value instanceof byte[] ? "application/octet-stream" : "text/plain";
        }
        return new XQMessageImpl().createPart(value, contentType);
    }
}
