package com.bradetec.esb.itinerary.engine;

import com.bradetec.esb.process.model.Token;

/**
 * A fault in the processing of a token.
 */
public class ItineraryException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    private final transient Token m_token;

    public ItineraryException(String message, Token token)
    {
        super(message);
        m_token = token;
    }

    public ItineraryException(Throwable cause, String message, Token token)
    {
        super(message, cause);
        m_token = token;
    }

    public Token getToken()
    {
        return m_token;
    }
}
