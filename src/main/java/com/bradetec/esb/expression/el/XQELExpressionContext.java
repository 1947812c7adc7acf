/*
 * Builds the expression context used to evaluate EL against XQ messages. The constructor gives the
 * base context one SimpleResolver wrapping a CompositeELResolver chain, then registers static Java
 * methods as EL functions under one prefix. A composite resolver asks its children in the order
 * they were added and stops at the first one that marks the property resolved. That order gives
 * the message, header, part and parameter resolvers the first chance, then the collection
 * resolvers, and leaves the BeanELResolver as the general fallback. A reflection failure while
 * looking up any function method aborts construction with an ExpressionException.
 */
package com.bradetec.esb.expression.el;

import com.bradetec.esb.expression.ExpressionException;
import com.bradetec.esb.expression.model.XQMessageParts;
import com.bradetec.xq.XQMessage;

import de.odysseus.el.util.SimpleResolver;

import java.util.List;

import javax.el.ArrayELResolver;
import javax.el.BeanELResolver;
import javax.el.CompositeELResolver;
import javax.el.ListELResolver;
import javax.el.MapELResolver;
import javax.el.ResourceBundleELResolver;

/**
 * Extends the base context to assign built-in resolvers and functions.
 * <br>
 *
 */
public final class XQELExpressionContext extends ELExpressionContext
{

    /**
     * Prefix for every function registered below, so an expression calls them as xq:name(...), for
     * example xq:getProperties(url).
     */
    public static final String FUNCTION_NS = "xq";

    public XQELExpressionContext()
    {
        // The anonymous subclass calls add() from an instance initializer, and that call order is
        // the lookup order, so a resolver earlier in the list wins for any base it claims.
        // XQMessageELResolver stores the message in the context when it resolves headers or parts,
        // and the header and part resolvers read it back from there.
        super(new SimpleResolver(new CompositeELResolver(){
            {
                // Objects
                add(new XQMessageELResolver());
                add(new XQHeadersELResolver());
                add(new XQPartsELResolver());
                add(new XQPartELResolver());
                add(new XQPartHeaderELResolver());
                add(new EsbdlELResolver());
                add(new ParamValueMapResolver());
                add(new EsbpELResolver());
                add(new InflightPropertiesCollectionRootELResolver());
                add(new XQParametersELResolver());
                // System
                add(new SystemPropertyELResolver());
                add(new ContainerPropertyELResolver());
                
                // Mapping context lookup, writable.
                add(new MappingContextELResolver(false));
                
                // Collections
                add(new ArrayELResolver(false));
                // Passing false makes these collection resolvers writable, so assignment
                // expressions can set list elements and map entries.
                add(new ListELResolver(false));
                add(new MapELResolver(false));
                // Bundle keys are placed ahead of the bean resolver, so they are looked up before
                // any bean property of the same name.
                add(new ResourceBundleELResolver());
                // Default object resolver.
                add(new BeanELResolver(false));
            }
        }));
        // All registrations share one try block, so a single failed getMethod stops construction
        // even if earlier functions were already set.
        try
        {
            // getMethod needs the exact declared parameter types, so changing the signature of
            // ExpressionActionExecutor.runAction means updating this class list too.
            this.setFunction(FUNCTION_NS,
                             "runAction",
                             ExpressionActionExecutor.class.getMethod("runAction", Object.class, String.class, String.class));
            
            this.setFunction(FUNCTION_NS,
                             "strConcat",
                             ExpressionActionExecutor.class.getMethod("strConcat", String.class, Object.class, String.class));
            
            this.setFunction(FUNCTION_NS,
                             "getEach",
                             ExpressionActionExecutor.class.getMethod("getEach", List.class));
            
            // Goes through the shared static PropertiesFileCache. The first call for a URL loads
            // it and later calls return the same Properties object, while getPropertiesDynamic
            // below reloads on every call; a load failure surfaces as an ELException.
            this.setFunction(FUNCTION_NS,
                             "getProperties",
                             PropertiesFileCache.class.getMethod("getPropertiesStatic", String.class));
            this.setFunction(FUNCTION_NS,
                             "getPropertiesDynamic",
                             PropertiesFileCache.class.getMethod("getPropertiesDynamicStatic", String.class));
            
            // The function names used in expressions drop the Static suffix of the URLFile methods
            // they map to.
            this.setFunction(FUNCTION_NS,
                             "readURL",
                             URLFile.class.getMethod("readURLStatic", String.class));
            this.setFunction(FUNCTION_NS,
                             "readURLAsByteArray",
                             URLFile.class.getMethod("readURLAsByteArrayStatic", String.class));
            this.setFunction(FUNCTION_NS,
                             "readURLDynamic",
                             URLFile.class.getMethod("readURLDynamicStatic", String.class));
            this.setFunction(FUNCTION_NS,
                             "readURLAsByteArrayDynamic",
                             URLFile.class.getMethod("readURLAsByteArrayDynamicStatic", String.class));
            
            this.setFunction(FUNCTION_NS,
                             "getPartContentOrNull",
                             XQMessageParts.class.getMethod("getPartContentOrNull", XQMessage.class, String.class));
            // The index parameter is a primitive int, so the lookup must pass int.class;
            // Integer.class would not match and would abort construction.
            this.setFunction(FUNCTION_NS,
                             "getPartContentByIndexOrNull",
                             XQMessageParts.class.getMethod("getPartContentByIndexOrNull", XQMessage.class, int.class));
            
            this.setFunction(FUNCTION_NS,
                             "newPart",
                             XQMessageParts.class.getMethod("newPart",
                                                            String.class,
                                                            String.class));
            // newPartAt takes the position first, followed by the same two strings as newPart.
            this.setFunction(FUNCTION_NS,
                             "newPartAt",
                             XQMessageParts.class.getMethod("newPartAt",
                                                            int.class,
                                                            String.class,
                                                            String.class));
            
            // The third parameter is a primitive boolean, so boolean.class is required here.
            this.setFunction(FUNCTION_NS,
                             "newXMLElement",
                             XQMessageParts.class.getMethod("newXMLElement",
                                                            String.class,
                                                            String.class,
                                                            boolean.class));
            
            this.setFunction(FUNCTION_NS,
                             "newXMLAttribute",
                             XQMessageParts.class.getMethod("newXMLAttribute",
                                                            String.class,
                                                            String.class));
            
        }
        catch (Exception excp)
        {
            // The reflection exception is kept as the cause, which identifies the function that
            // could not be bound.
            throw new ExpressionException("Failed to initialize context", excp);
        }
    }
}
