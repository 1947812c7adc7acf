// Small stand-in for the modelobjects.util library, written from its callers in this project.
package modelobjects.util;

/**
 * Gives access to named properties of an object.
 */
public interface PropertiesAccess {
    /**
     * @param propertyName name of the property
     * @return the property value, or null
     */
    Object getProperty(String propertyName);
}
