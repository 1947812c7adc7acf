// Small stand-in for the modelobjects.expr library, written from its callers in this project.
package modelobjects.expr;

/**
 * The value of an evaluated Expression, or the exception that stopped the evaluation.
 */
public class EvaluationResult {

    EvaluationResult(Object value, Throwable exception) {
        this.value = value;
        this.exception = exception;
    }

    /**
     * @return the value, null when evaluation failed
     */
    public Object getValue() {
        return this.value;
    }

    /**
     * @return the evaluation error, or null
     */
    public Throwable getException() {
        return this.exception;
    }

    private Object value;
    private Throwable exception;
}
