/*
 * Gives the process model a guard that lets every token through; its description serves only as
 * its text form.
 */
package com.bradetec.esb.process.model.impl;

import com.bradetec.esb.process.model.Guard;
import com.bradetec.esb.process.model.Token;

/**
 * A guard with a description, accepting every token.
 */
public class DefaultGuard implements Guard
{
    private final String m_description;

    public DefaultGuard(String description)
    {
        m_description = description;
    }

    /**
     * Ignores the token entirely, so it accepts any token whatever its data or tags.
     */
    public boolean evaluate(Token token)
    {
        return true;
    }

    public String toString()
    {
        return m_description;
    }
}
