package modelobjects.template;

import modelobjects.expr.PostEvalConverter;

/**
 * This Expression.PostEvalConverter implementation converts intermediate
 * wrapper objects into the corresponding raw objects.
 */
class WrapperConverter implements PostEvalConverter {
    //--- state ---- //
    private static WrapperConverter instance;

    //--- api ---- //
    static WrapperConverter getInstance() {
        // A single shared instance, created on first use.
        if (instance == null) {
            synchronized (WrapperConverter.class) {
                if (instance == null)
                    instance = new WrapperConverter();
            }
        }
        return instance;
    }

    //--- interface ---- //
    public Object postEvalConvert(Object value) {
        // Wrappers are unwrapped so that expressions see the bean or Dictionary itself. Every
        // other value, including null, passes through unchanged.
        if (value instanceof BeanWrapper)
            // convert to wrapped object
            return ((BeanWrapper)value).getBean();
        else if (value instanceof DictionaryWrapper)
            return ((DictionaryWrapper)value).getDictionary();
        else
            return value;
    }

    //--- internals ---- //
    private WrapperConverter() {
        super();
    }
}
