package com.bradetec.esb.expression.def;

/**
 * ${container['name']}: a container property.
 */
public class ContainerPropertyExpressionDef extends ExpressionDef
{
    private Object m_propertyName;

    public ContainerPropertyExpressionDef()
    {
        super(ExpressionType.CONTAINER);
    }

    /**
     * @return the name, or the definition of an expression that gives it
     */
    public Object getPropertyName()
    {
        return m_propertyName;
    }

    public void setPropertyName(Object propertyName)
    {
        m_propertyName = propertyName;
    }
}
