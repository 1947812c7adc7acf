package com.bradetec.esb.expression.el;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.el.ELContext;
import javax.el.ELException;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Node;

/**
 * The xq: functions that act on values, and the EL context of the expression being evaluated on
 * this thread.
 */
public class ExpressionActionExecutor
{
    private static final ThreadLocal<ELContext> s_context = new ThreadLocal<ELContext>();

    /**
     * @return the context of the expression being evaluated on this thread, or null
     */
    public static ELContext getThreadLocalELContext()
    {
        return s_context.get();
    }

    /**
     * @param context the context of the expression now evaluated on this thread, or null
     * @return the context it replaces
     */
    static ELContext setThreadLocalELContext(ELContext context)
    {
        ELContext previous = s_context.get();
        s_context.set(context);
        return previous;
    }

    /**
     * Runs a mapping action on the content: "none" gives it back, "XSLT" transforms it with the
     * stylesheet at the resource URL into a string.
     * @param content a string, bytes or a DOM node
     * @throws ELException for another action, or when the transformation fails
     */
    public static Object runAction(Object content, String action, String resource)
    {
        if ("none".equals(action))
        {
            return content;
        }
        if (!"XSLT".equals(action))
        {
            throw new ELException("Unknown action: " + action);
        }
        try
        {
            Source source = content instanceof Node ? new DOMSource((Node) content)
                : new StreamSource(new StringReader(content instanceof byte[] ? new String((byte[]) content, "UTF-8") : String.valueOf(content)));
            StringWriter out = new StringWriter();
            TransformerFactory.newInstance().newTransformer(new StreamSource(resource)).transform(source, new StreamResult(out));
            return out.toString();
        }
        catch (Exception excp)
        {
            throw new ELException("Failed to run " + action + " with " + resource, excp);
        }
    }

    /**
     * @return the prefix, the value and the suffix as one string; a null value adds nothing
     */
    public static String strConcat(String prefix, Object value, String suffix)
    {
        return prefix + (value == null ? "" : value) + suffix;
    }

    /**
     * Walks a list across evaluations in the same context.
     * @return the next element of the list on each call, then null
     */
    public static Object getEach(List list)
    {
        ELContext context = getThreadLocalELContext();
        Map<List, Integer> cursors = (Map<List, Integer>) context.getContext(ExpressionActionExecutor.class);
        if (cursors == null)
        {
            cursors = new IdentityHashMap<List, Integer>();
            context.putContext(ExpressionActionExecutor.class, cursors);
        }
        Integer next = cursors.get(list);
        int index = next == null ? 0 : next.intValue();
        cursors.put(list, index + 1);
        return index < list.size() ? list.get(index) : null;
    }
}
