package modelobjects.template;

/**
 * Represents any exception that occured while processing
 * a template.
 *
*/
public class TemplateException extends Exception {
    /**
     * Checked exception thrown through processFragment, so callers must handle it.
     */
    public TemplateException() {
        super();
    }
    public TemplateException(String msg) {
        super(msg);
    }
}
