package com.bradetec.esb.process.engine;

import com.bradetec.esb.process.model.Token;

/**
 * Ends the processing of one token quietly: it is neither a fault nor goes on.
 */
public class StopTokenProcessing extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    private final transient Token m_token;

    public StopTokenProcessing(Token token)
    {
        m_token = token;
    }

    public Token getToken()
    {
        return m_token;
    }
}
