package com.bradetec.xq.service.common;

import com.bradetec.xq.XQParameters;

/**
 * Gets the JavaScript rule text from service parameters.
 */
public interface IJavaScriptRule
{
    /**
     * @return the rule text, or null when the parameters give none
     */
    String getRule(XQParameters params);
}
