package com.bradetec.esb.process.engine;

import com.bradetec.esb.process.model.Token;

/**
 * Ends the processing of one token quietly: it is neither a fault nor goes on.
 */
public class StopTokenProcessing extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public StopTokenProcessing(Token token)
    {
        super("Processing of a token stopped");
    }
}
