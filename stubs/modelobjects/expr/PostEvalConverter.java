// Small stand-in for the modelobjects.expr library, written from its callers in this project.
package modelobjects.expr;

/**
 * Converts values looked up during evaluation (for example wrappers) to the form expressions
 * work on.
 */
public interface PostEvalConverter {
    Object postEvalConvert(Object value);
}
