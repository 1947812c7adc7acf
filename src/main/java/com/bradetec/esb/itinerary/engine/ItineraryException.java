package com.bradetec.esb.itinerary.engine;

import com.bradetec.esb.process.model.Token;

/**
 * A fault in the processing of a token, which the engine hands to the fault handling of the
 * token's node.
 */
public class ItineraryException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public ItineraryException(String message, Token token)
    {
        super(message);
    }

    public ItineraryException(Throwable cause, String message, Token token)
    {
        super(message, cause);
    }
}
