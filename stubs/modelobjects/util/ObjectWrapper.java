// Small stand-in for the modelobjects.util library, written from its callers in this project.
package modelobjects.util;

/**
 * An object that wraps another one.
 */
public interface ObjectWrapper {
    /**
     * @return the wrapped object
     */
    Object getWrappedObject();
}
