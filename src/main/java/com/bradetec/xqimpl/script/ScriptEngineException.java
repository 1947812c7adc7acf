package com.bradetec.xqimpl.script;

/**
 * A failure of the script engine: a message key, the values it refers to, and a code.
 */
public class ScriptEngineException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final Object[] m_args;
    private final int m_code;

    public ScriptEngineException(String key, Object[] args, int code)
    {
        super(args == null ? key : key + " " + java.util.Arrays.toString(args));
        m_args = args;
        m_code = code;
    }

    public ScriptEngineException(String key, int code)
    {
        this(key, null, code);
    }

    /**
     * Keeps the exception that caused this one.
     */
    public void setLinkedException(Exception linked)
    {
        initCause(linked);
    }
}
