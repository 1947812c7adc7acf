package com.bradetec.xq.service.common;

import com.bradetec.xq.XQParameterInfo;
import com.bradetec.xq.XQParameters;
import com.bradetec.xqimpl.util.XQParameterObjectResolver;

import java.io.IOException;

/**
 * Easy way of *Not* caching rule data.
 * Values (directly or via reference) are looked up and retrieved
 * during each call to getParameterObject
 */
public class NonCacheableJavaScriptRule extends AbstractJavaScriptRule
{ 
    public NonCacheableJavaScriptRule()
    {}

    /**
     * A resolved reference takes precedence over the inline value. Returns null when the parameter
     * is unknown or when resolving the reference throws IOException.
     */
    protected Object getParameterObject(XQParameters params,
                                       String paramName,
                                       int paramType)
    {
        XQParameterInfo info = params.getInfo(paramName, paramType);
        if (info != null)
        {
            Object value = null;
            try
            {
                value = XQParameterObjectResolver.getObjectRef(info.getRef(), paramType);
                if (value == null)
                {
                    value = info.getValueObject();
                }
                return value;
            }
            catch (IOException e)
            {
                // do nothing...value is null
            }
        }
        return null;
    }
}
