package com.bradetec.esb.expression.el;

import com.bradetec.esb.expression.ExpressionContext;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQProcessContext;
import com.bradetec.xq.XQServiceContext;
import com.bradetec.xqimpl.config.XQConfigManager;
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
}
