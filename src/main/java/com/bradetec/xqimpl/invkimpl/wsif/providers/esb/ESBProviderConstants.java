package com.bradetec.xqimpl.invkimpl.wsif.providers.esb;

import com.bradetec.xqimpl.invkimpl.wsif.providers.common.Constants;

/**
 * Define constants and namespace needed to support the ESB 
 * WSIF provider.
 */
public class ESBProviderConstants extends Constants {
    
}
