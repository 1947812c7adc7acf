/*
 * Keeps one lazily built EL expression factory with a shared static expression context, and builds
 * a fresh expression context for each message being mapped. The static context is filled once,
 * when the factory is first created. The getExpressionContext overloads all delegate to the
 * three-argument form. That form adds a namespace map, the default bindings for the message and
 * service context, and, when a mapping context is given, the "esbp" and "mapctx" bindings.
 */
package com.bradetec.esb.itinerary.mapping;

import com.bradetec.esb.expression.ExpressionContext;
import com.bradetec.esb.expression.ExpressionFactory;
import com.bradetec.esb.expression.el.ELExpressionFactory;
import com.bradetec.esb.expression.el.ELUtils;
import com.bradetec.esb.process.mapping.MappingContext;
import com.bradetec.esb.process.mapping.MessageMapper;
import com.bradetec.mf.common.IComponentContext;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQParameters;
import com.bradetec.xq.XQProcessContext;
import com.bradetec.xq.XQServiceContext;
import com.bradetec.xqimpl.config.XQConfigManager;
import com.bradetec.xqimpl.service.XQProcessContextImpl;
import com.bradetec.xqimpl.util.xml.Namespace;

import java.util.Map;

public class MappingUtils {

	private static ExpressionContext s_exprCtx;
	private static volatile ELExpressionFactory s_exprFactory;
	
	public static ExpressionContext getStaticExpressionContext() {
		// Called only for its side effect: it ensures the factory exists, so s_exprCtx has been
		// filled before it is returned rather than still being null on the first call.
		getStaticExpressionFactory();
		return s_exprCtx;
	}
	public static ExpressionContext getExpressionContext(XQMessage message, MappingContext mappingCtx) {
		return getExpressionContext(message, mappingCtx.getServiceContext(), mappingCtx);
	}

	/**
	 * With a null mapping context, the result gets no namespace map, no "esbp" binding and no
	 * "mapctx" binding.
	 */
	public static ExpressionContext getExpressionContext(XQMessage message, XQServiceContext serviceContext) {
		return getExpressionContext(message, serviceContext, null);
	}
	public static ExpressionContext getExpressionContext(XQMessage message, XQServiceContext serviceContext, MappingContext mappingCtx) {
		ExpressionContext context = getStaticExpressionFactory().createContext();
		if (null != mappingCtx)
		{
			MessageMapper msgMapper = (MessageMapper)mappingCtx.getObject(MessageMapper.class, true);
			// A mapping context without a MessageMapper still sets the namespace map, but to null.
			Map<String, Namespace> nsMap = msgMapper != null ? msgMapper.getNamespaceMap() : null;
			ELUtils.setNamespaceMap(context, nsMap);
		}
		
		ELUtils.prepareDefaultExpressionContext(context, message, serviceContext);
		if (mappingCtx != null)
		{
			// "esbp" is bound here only when no service context is given. It prefers a process
			// context stored in the mapping context, and otherwise wraps the stored XQParameters
			// in a new process context.
			if (serviceContext == null)
			{
				XQProcessContext procCtx = (XQProcessContext)mappingCtx.getObject(XQProcessContext.class, false);
				if (procCtx != null)
				{
					context.setValue("esbp", procCtx);
				}
				else
				{
					XQParameters params = (XQParameters) mappingCtx.getObject(XQParameters.class, true);
					context.setValue("esbp", new XQProcessContextImpl(params));
				}
			}
			context.setValue("mapctx", mappingCtx);
		}
		return context;
	}
	public static ExpressionFactory getStaticExpressionFactory() {
		// The first caller builds the factory under the class lock and fills the static context
		// with "system" properties and, when available, "container"; the factory is published
		// last, so that a caller who sees it sees the whole context.
		if (s_exprFactory == null) {
			synchronized(MappingUtils.class) {
				if (s_exprFactory == null) {
					ELExpressionFactory factory = ELUtils.createExpressionFactory();
					s_exprCtx = factory.createContext();
					s_exprCtx.setValue("system", java.lang.System.getProperties());
					IComponentContext cc = XQConfigManager.getInstance(null).getComponentContext();
					if (cc != null)
					{
						s_exprCtx.setValue("container", cc);
					}
					s_exprFactory = factory;
				}
			}
		}
		return s_exprFactory;
	}
}
