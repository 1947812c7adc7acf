package com.bradetec.xq.service.common;

import com.bradetec.xq.XQParameters;

/**
 * Not really thread-safe...but assumes that all operations on the same <code>XQParameters</code>
 * object not run concurrently.  If they can, then caches should be kept per
 * Thread.
 */
public class CacheableJavaScriptRule  extends AbstractJavaScriptRule
{ 
    private String m_cachedRuleFile = null;

    public CacheableJavaScriptRule()
    {}

    /**
     * The first non-null rule is kept and returned on every later call, even if different params
     * are passed. A null result is not kept, so it is looked up again next time.
     */
    public String getRule(XQParameters params)
    {
        if (m_cachedRuleFile == null)
        {
            m_cachedRuleFile = super.getRule(params);
        }
        return m_cachedRuleFile;
    }

    protected Object getParameterObject(XQParameters params,
                                       String paramName,
                                       int paramType)
    {
        return params.getParameterObject(paramName, paramType);
    }
}
