package modelobjects.template;

import modelobjects.expr.Expression;

/**
 * This class represents a fragment of template source that is processed
 * in place of a <SUBST> or <[ ]> tag: it writes the value of its expression.
 */
class SubstFragment extends TemplateFragment {
    SubstFragment(int startPos, int endPos, String exprString, Expression expr, String defaultValue) {
        super(startPos,endPos);
        this.exprString = exprString;
        this.expression = expr;
        this.defaultValue = defaultValue;
    }

    //--- interface ---- //
    /**
     * Writes the value of the expression, or the default value (the tag body) when it is null;
     * nothing when both are null. Evaluation errors are reported and count as null.
     */
    void processFragment(TemplateProcessor processor) throws TemplateException {
        Object value = evaluate(processor,this.expression,this.exprString);
        if (value == null)
            value = this.defaultValue;
        if (value != null)
            processor.writeString(value.toString());
    }

    /**
     * A substitution is part of the text, so the whitespace before it is kept.
     */
    boolean ignorePrecedingWhitespace() {
        return false;
    }

    //--- state ---- //
    private String exprString;
    private Expression expression;
    private String defaultValue; // tag body, "" for <[ ]>, null if none
}
