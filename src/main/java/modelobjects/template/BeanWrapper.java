package modelobjects.template;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;

import modelobjects.util.PropertiesAccess;

//---------------------------------------------------------------------------
/**
 * Reads the JavaBean properties of a bean (which may be null) by name.
 */
class BeanWrapper implements PropertiesAccess {

    BeanWrapper(Object bean) {
        this.bean = bean;
    }

    /**
     * Tries the exact property name first, then a case-insensitive match. Unknown properties,
     * and every property of a null bean, read as null.
     *
     * @throws IllegalStateException if the getter cannot be called or fails
     */
    public Object getProperty(String propertyName) {
        if (this.bean == null)
            return null;
        try {
            PropertyDescriptor[] props = Introspector.getBeanInfo(this.bean.getClass()).getPropertyDescriptors();
            PropertyDescriptor found = null;
            for (int i = 0; i < props.length; i++) {
                if (props[i].getReadMethod() == null)
                    continue;
                if (props[i].getName().equals(propertyName)) {
                    found = props[i];
                    break;
                }
                if (found == null && props[i].getName().equalsIgnoreCase(propertyName))
                    found = props[i];
            }
            return (found == null) ? null : found.getReadMethod().invoke(this.bean);
        }
        catch (IntrospectionException | ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read property '"+propertyName+"': "+e,e);
        }
    }

    Object getBean() {
        return bean;
    }

    private Object bean;
}
