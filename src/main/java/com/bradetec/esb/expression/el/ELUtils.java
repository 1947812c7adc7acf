package com.bradetec.esb.expression.el;

import com.bradetec.esb.expression.Expression;
import com.bradetec.esb.expression.ExpressionContext;
import com.bradetec.esb.process.model.Token;
import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQLog;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQProcessContext;
import com.bradetec.xq.XQServiceContext;
import com.bradetec.xqimpl.config.XQConfigManager;
import com.bradetec.xqimpl.envelope.XQAddressImpl;
import com.bradetec.xqimpl.util.xml.Namespace;

import java.util.Collections;
import java.util.Map;
import com.bradetec.xqimpl.service.XQProcessContextImpl;

/**
 * Helpers to create the EL expression factory and fill its contexts.
 */
public final class ELUtils
{
    private ELUtils()
    {
    }

    public static ELExpressionFactory createExpressionFactory()
    {
        return new ELExpressionFactory();
    }

    /**
     * Sets the default variables: "esbmsg" the message, "esbdl" new interface parameters,
     * "system" the system properties, "container" the container's configuration when one was
     * read, and with a service context "esbp", its process context or else one made of the
     * service's parameters.
     * @param serviceCtx the service context, or null
     */
    public static void prepareDefaultExpressionContext(ExpressionContext ctx, XQMessage msg, XQServiceContext serviceCtx)
    {
        ctx.setValue(0, msg);
        ctx.setValue("esbdl", new EsbdlELResolver.Parameters());
        ctx.setValue("system", System.getProperties());
        XQConfigManager config = XQConfigManager.getInstance(null);
        if (config != null)
        {
            ctx.setValue("container", config);
        }
        if (serviceCtx != null)
        {
            XQProcessContext processCtx = serviceCtx.getProcessContext();
            ctx.setValue("esbp", processCtx != null ? processCtx : new XQProcessContextImpl(serviceCtx.getParameters()));
        }
    }

    /**
     * Evaluates an expression that gives an address: an XQAddress, the string form of one (such
     * as {@code XQPROCESS"name=Orders"}), or a name, which names a process when the
     * configuration has one of that name, else a service.
     * @return the address, or null when the expression gives null
     */
    public static XQAddress getAddress(ExpressionContext ctx, Expression expression, Token token, XQLog log)
    {
        Object value = expression.getValue(ctx);
        if (log.isDebugLoggingEnabled())
        {
            log.logDebug("Address expression `" + expression + "` gave `" + value + "`");
        }
        if (value == null || value instanceof XQAddress)
        {
            return (XQAddress)value;
        }
        String text = value.toString().trim();
        if (text.startsWith("XQ") && text.endsWith("\""))
        {
            return new XQAddressImpl(text);
        }
        XQConfigManager config = XQConfigManager.getInstance(null);
        return new XQAddressImpl(text, config != null && config.contains(text, "process") ? 2 : 1);
    }

    /**
     * Makes the namespaces of a message mapper's rules known to the expressions of the context
     * as the variable "namespaces", a map of Namespace by prefix.
     * @param namespaces the namespaces, or null for none
     */
    public static void setNamespaceMap(ExpressionContext ctx, Map<String,Namespace> namespaces)
    {
        ctx.setValue("namespaces", namespaces == null ? Collections.<String,Namespace>emptyMap() : namespaces);
    }
}
