package com.bradetec.esb.expression.def;

/**
 * An expression of the form prefix source [index] suffix, as esbmsg. headers ['h'] or
 * system ['p'] or xq:getProperties('url') ['key'] or esbp. selectInflightProperties ['a.*']
 * .each. The index is a number, a name, or the definition of an expression that gives it.
 */
public class PathExpressionDef extends ExpressionDef
{
    private final String m_prefix;
    private String m_source = "";
    private Object m_index;
    private String m_suffix = "";

    /**
     * @param prefix the scheme with its dot, such as "esbmsg.", or "" for the forms without one
     */
    public PathExpressionDef(ExpressionType type, String prefix)
    {
        super(type);
        m_prefix = prefix;
    }

    public String getPrefix()
    {
        return m_prefix;
    }

    public String getSource()
    {
        return m_source;
    }

    public void setSource(String source)
    {
        m_source = source;
    }

    /**
     * @return an Integer, a name, an ExpressionDef, or null when there is no index
     */
    public Object getIndex()
    {
        return m_index;
    }

    public void setIndex(Object index)
    {
        m_index = index;
    }

    /**
     * @return what follows the index, such as ".content" or ".each"
     */
    public String getSuffix()
    {
        return m_suffix;
    }

    public void setSuffix(String suffix)
    {
        m_suffix = suffix;
    }

    /**
     * @return true for a .each or .append suffix: a value read or written many times
     */
    public boolean isCollection()
    {
        return m_suffix.endsWith(".each") || m_suffix.endsWith(".append");
    }
}
