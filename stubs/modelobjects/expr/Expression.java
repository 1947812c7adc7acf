// Small stand-in for the modelobjects.expr library, written from its callers in this project.
package modelobjects.expr;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Map;
import java.util.Objects;

import modelobjects.util.PropertiesAccess;

/**
 * A parsed expression (see ExprParser): a literal, a dotted property path, or an operator
 * applied to sub-expressions.
 */
public class Expression implements Serializable {
    /** Evaluation mode used by templates; the only mode there is. */
    public static final int SCRIPT_EVAL = 1;

    Expression(String op, Object value, Expression left, Expression right, boolean caseSensitive) {
        this.op = op;
        this.value = value;
        this.left = left;
        this.right = right;
        this.caseSensitive = caseSensitive;
    }

    /**
     * Evaluates this expression. Errors are returned in the result, never thrown.
     *
     * @param context resolves the first name of each property path
     * @param converter applied to every value a path step looks up (may be null)
     * @param mode SCRIPT_EVAL
     */
    public EvaluationResult evaluate(PropertiesAccess context, PostEvalConverter converter, int mode) {
        try {
            return new EvaluationResult(eval(context, converter), null);
        }
        catch (Exception e) {
            return new EvaluationResult(null, e);
        }
    }

    private Object eval(PropertiesAccess ctx, PostEvalConverter conv) throws Exception {
        switch (this.op) {
            case "lit":
                return this.value;
            case "path":
                String[] names = (String[])this.value;
                Object v = null;
                for (int i = 0; i < names.length; i++) {
                    v = (i == 0) ? ctx.getProperty(names[0]) : (v == null) ? null : property(v, names[i]);
                    if (conv != null)
                        v = conv.postEvalConvert(v);
                }
                return v;
            case "!":
                return !truth(this.left.eval(ctx, conv));
            case "&&":
                return truth(this.left.eval(ctx, conv)) && truth(this.right.eval(ctx, conv));
            case "||":
                return truth(this.left.eval(ctx, conv)) || truth(this.right.eval(ctx, conv));
            default:
                return compare(this.left.eval(ctx, conv), this.right.eval(ctx, conv));
        }
    }

    /** Looks up one step of a path in a Map/Dictionary, a PropertiesAccess or a bean. */
    private Object property(Object obj, String name) throws Exception {
        if (obj instanceof PropertiesAccess)
            return ((PropertiesAccess)obj).getProperty(name);
        if (obj instanceof Map || obj instanceof Dictionary) {
            Map map = (obj instanceof Map) ? (Map)obj : null;
            Object result = (map != null) ? map.get(name) : ((Dictionary)obj).get(name);
            if (result != null || this.caseSensitive)
                return result;
            for (Object key : (map != null) ? map.keySet() : Collections.list(((Dictionary)obj).keys()))
                if (name.equalsIgnoreCase(String.valueOf(key)))
                    return (map != null) ? map.get(key) : ((Dictionary)obj).get(key);
            return null;
        }
        PropertyDescriptor found = null;
        for (PropertyDescriptor pd : Introspector.getBeanInfo(obj.getClass()).getPropertyDescriptors()) {
            if (pd.getReadMethod() == null)
                continue;
            if (pd.getName().equals(name)) {
                found = pd;
                break;
            }
            if (found == null && !this.caseSensitive && pd.getName().equalsIgnoreCase(name))
                found = pd;
        }
        return (found == null) ? null : found.getReadMethod().invoke(obj);
    }

    private static boolean truth(Object v) {
        return (v instanceof Boolean) ? ((Boolean)v).booleanValue() : (v != null);
    }

    private Object compare(Object a, Object b) {
        boolean equality = this.op.equals("==") || this.op.equals("!=");
        int c;
        if (a instanceof Number && b instanceof Number)
            c = Double.compare(((Number)a).doubleValue(), ((Number)b).doubleValue());
        else if (equality)
            c = Objects.equals(a, b) ? 0 : 1;
        else if (a instanceof Comparable && b != null && a.getClass() == b.getClass())
            c = ((Comparable)a).compareTo(b);
        else
            throw new IllegalArgumentException("cannot compare " + a + " " + this.op + " " + b);
        switch (this.op) {
            case "==": return c == 0;
            case "!=": return c != 0;
            case "<": return c < 0;
            case "<=": return c <= 0;
            case ">": return c > 0;
            default: return c >= 0;
        }
    }

    private final String op;
    private final Object value;
    private final Expression left;
    private final Expression right;
    private final boolean caseSensitive;
}
