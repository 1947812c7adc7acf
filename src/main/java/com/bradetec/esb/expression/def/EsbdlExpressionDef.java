package com.bradetec.esb.expression.def;

import java.util.Objects;

/**
 * ${esbdl.input['a']}: a parameter of a service interface, input, output or fault. Each name is
 * a string or the definition of an expression that gives it.
 */
public class EsbdlExpressionDef extends ExpressionDef
{
    private Object m_inputParamName;
    private Object m_outputParamName;
    private Object m_faultParamName;
    private boolean m_collection;

    public EsbdlExpressionDef()
    {
        super(ExpressionType.ESBDL);
    }

    public Object getInputParamName()
    {
        return m_inputParamName;
    }

    public void setInputParamName(Object name)
    {
        m_inputParamName = name;
    }

    public Object getOutputParamName()
    {
        return m_outputParamName;
    }

    public void setOutputParamName(Object name)
    {
        m_outputParamName = name;
    }

    public Object getFaultParamName()
    {
        return m_faultParamName;
    }

    public void setFaultParamName(Object name)
    {
        m_faultParamName = name;
    }

    /**
     * @return true for .each or .append, a parameter of many values
     */
    public boolean isCollection()
    {
        return m_collection;
    }

    public void setCollectionType(boolean collection)
    {
        m_collection = collection;
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof EsbdlExpressionDef))
        {
            return false;
        }
        EsbdlExpressionDef other = (EsbdlExpressionDef) obj;
        return Objects.equals(m_inputParamName, other.m_inputParamName) && Objects.equals(m_outputParamName, other.m_outputParamName)
            && Objects.equals(m_faultParamName, other.m_faultParamName) && m_collection == other.m_collection;
    }

    public int hashCode()
    {
        return Objects.hash(m_inputParamName, m_outputParamName, m_faultParamName, m_collection);
    }
}
